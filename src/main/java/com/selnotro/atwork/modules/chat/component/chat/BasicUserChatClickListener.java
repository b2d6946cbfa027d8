/*
 * Binds one chat item view to the click path: each click builds a one-element argument list,
 * reports it, then delegates.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands clicks to onItemClicked of a BasicUserChatItemView after reporting them to MobileDispatcher.
 */
final class BasicUserChatClickListener implements View.OnClickListener {

    private final BasicUserChatItemView itemView;

    private BasicUserChatClickListener(final BasicUserChatItemView itemView) {
        this.itemView = itemView;
    }

    /**
     * The private constructor leaves this factory as the only way to build the listener.
     */
    public static View.OnClickListener create(final BasicUserChatItemView itemView) {
        return new BasicUserChatClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/BasicUserChatItemView$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        // This runs only after monitorListener returns, so the report always comes before the
        // handler.
        itemView.onItemClicked(v);
    }
}
