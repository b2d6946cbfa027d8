/*
 * Click listener whose onClick reports the clicked view to MobileDispatcher.monitorListener under
 * a fixed class identifier and method signature, then forwards the view to
 * ContactListFragment.onFriendsClick. The constructor is private, so instances can only come from
 * create, and each one keeps a single fragment for its lifetime.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentFriendsClickListener implements View.OnClickListener {

    private final ContactListFragment fragment;

    private ContactFragmentFriendsClickListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ContactListFragment fragment) {
        return new ContactFragmentFriendsClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // report the event to the monitoring agent
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$9", "onClick",
                "onClick(Landroid/view/View;)V");
        // The handler runs only after the report, so the click is recorded even if onFriendsClick
        // throws.
        fragment.onFriendsClick(v);
    }
}
