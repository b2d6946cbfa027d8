/*
 * On each click, reports the clicked view to MobileDispatcher and then calls
 * ContactListFragment.onAddContactClick. The private constructor means instances come only from
 * create, and each one is bound to the single fragment it was given.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentAddContactClickListener implements View.OnClickListener {

    private final ContactListFragment contactFragment;

    private ContactFragmentAddContactClickListener(ContactListFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    /**
     * Returns the View.OnClickListener interface, so callers never depend on this concrete class.
     */
    public static View.OnClickListener create(ContactListFragment contactFragment) {
        return new ContactFragmentAddContactClickListener(contactFragment);
    }

    @Override
    public void onClick(View view) {
        // A new list is built on every click, so no report shares state with another.
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The view is reported to the monitor under a fixed name and signature. After that,
        // onAddContactClick handles the click.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$13", "onClick", "onClick(Landroid/view/View;)V");
        contactFragment.onAddContactClick(view);
    }

}
