/*
 * Reports each click through MobileDispatcher, then forwards the view to onConfirmEmergencyClick
 * of the LeftTextChatItemView given at creation.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftTextChatClickListener implements View.OnClickListener {

    private final LeftTextChatItemView itemView;

    private LeftTextChatClickListener(final LeftTextChatItemView itemView) {
        this.itemView = itemView;
    }

    /**
     * Each call makes a new listener bound to that one item view, and the private constructor
     * allows no other route.
     */
    public static View.OnClickListener create(final LeftTextChatItemView itemView) {
        return new LeftTextChatClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftTextChatItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onConfirmEmergencyClick(v);
    }
}
