/*
 * Connects a layout click of one LeftTextChatItemView to its onLayoutClick handler, reporting the
 * call first. A factory method is the only way to build it.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener that reports to MobileDispatcher and then calls onLayoutClick on the text item
 * view.
 */
final class LeftTextChatLayoutClickListener implements View.OnClickListener {

    private final LeftTextChatItemView itemView;

    private LeftTextChatLayoutClickListener(final LeftTextChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(final LeftTextChatItemView itemView) {
        return new LeftTextChatLayoutClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        // A new list is made for each click, so no argument state is shared between clicks.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftTextChatItemView$$Lambda$5", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onLayoutClick(v);
    }
}
