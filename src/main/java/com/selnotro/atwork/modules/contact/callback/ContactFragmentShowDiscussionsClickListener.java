/*
 * Click listener that forwards each click to ContactListFragment.onSelectClick after passing the
 * clicked view to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentShowDiscussionsClickListener implements View.OnClickListener {

    private final ContactListFragment contactFragment;

    private ContactFragmentShowDiscussionsClickListener(ContactListFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    public static View.OnClickListener create(ContactListFragment contactFragment) {
        return new ContactFragmentShowDiscussionsClickListener(contactFragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The view goes in a one-element list together with fixed name strings. The monitor call
        // always completes before the fragment handles the click.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$15", "onClick", "onClick(Landroid/view/View;)V");
        contactFragment.onSelectClick(view);
    }

}
