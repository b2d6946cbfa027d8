/*
 * Click listener bound at creation to one ChatSession and one ItemHandler. onClick reports the
 * view to MobileDispatcher.monitorListener, then hands that same session and the view to the
 * handler's onItemClick. The item cannot be changed after create, so each session needs its own
 * listener instance.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.ChatSession;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentItemClickListener implements View.OnClickListener {

    private final ContactListFragment.ItemHandler host;

    /**
     * Fixed for the listener's lifetime, so every click on the view it is attached to delivers
     * this same session.
     */
    private final ChatSession item;

    private ContactFragmentItemClickListener(ContactListFragment.ItemHandler host, ChatSession item) {
        this.host = host;
        this.item = item;
    }

    public static View.OnClickListener create(ContactListFragment.ItemHandler host, ChatSession item) {
        return new ContactFragmentItemClickListener(host, item);
    }

    @Override
    public void onClick(View v) {
        // report the event to the monitoring agent
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/contact/fragment/ContactFragment$4$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        host.onItemClick(item, v);
    }
}
