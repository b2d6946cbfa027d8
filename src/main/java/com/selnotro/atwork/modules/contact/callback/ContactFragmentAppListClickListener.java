/*
 * Click listener that forwards each click to ContactListFragment.onAppListClick after passing the
 * clicked view to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentAppListClickListener implements View.OnClickListener {

    private final ContactListFragment contactFragment;

    private ContactFragmentAppListClickListener(ContactListFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    public static View.OnClickListener create(ContactListFragment contactFragment) {
        return new ContactFragmentAppListClickListener(contactFragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The view goes in a one-element list together with fixed name strings. The monitor call
        // always completes before the fragment sees the click.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$11", "onClick", "onClick(Landroid/view/View;)V");
        contactFragment.onAppListClick(view);
    }

}
