/*
 * Sends clicks to ContactListFragment.onConfirmClick after reporting the clicked view to
 * MobileDispatcher. Instances come only from create, and each keeps the one fragment passed to it.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentShowFriendsClickListener implements View.OnClickListener {

    /**
     * The field is final and set once, so a listener always targets the fragment it was created
     * for.
     */
    private final ContactListFragment contactFragment;

    private ContactFragmentShowFriendsClickListener(ContactListFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    public static View.OnClickListener create(ContactListFragment contactFragment) {
        return new ContactFragmentShowFriendsClickListener(contactFragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The view goes to the monitor in a one-element list, then to onConfirmClick unchanged.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$16", "onClick", "onClick(Landroid/view/View;)V");
        // This line is not reached if monitorListener throws, and the confirm handler then does
        // not run.
        contactFragment.onConfirmClick(view);
    }

}
