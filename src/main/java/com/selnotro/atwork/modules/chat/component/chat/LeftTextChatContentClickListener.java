/*
 * Wraps a LeftTextChatItemView so that a click is reported to MobileDispatcher, with the view as
 * the sole argument, before onContentClick runs on it.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener for the text item that calls onContentClick.
 */
final class LeftTextChatContentClickListener implements View.OnClickListener {

    /**
     * Fixed at construction, so every click on any view this listener is attached to goes to this
     * one item.
     */
    private final LeftTextChatItemView itemView;

    private LeftTextChatContentClickListener(final LeftTextChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(final LeftTextChatItemView itemView) {
        return new LeftTextChatContentClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftTextChatItemView$$Lambda$6", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onContentClick(v);
    }
}
