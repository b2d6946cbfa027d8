/*
 * Each long press is reported through MobileDispatcher, with the pressed view in a one-element
 * list, after which the item view handles it.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press listener that calls onContentLongClick on the text item view.
 */
final class LeftTextChatContentLongClickListener implements View.OnLongClickListener {

    private final LeftTextChatItemView itemView;

    private LeftTextChatContentLongClickListener(final LeftTextChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnLongClickListener create(final LeftTextChatItemView itemView) {
        return new LeftTextChatContentLongClickListener(itemView);
    }

    @Override
    public boolean onLongClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftTextChatItemView$$Lambda$3", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // Returns the item's answer as-is, so the item alone decides whether Android treats the
        // press as consumed and skips the follow-up click.
        return itemView.onContentLongClick(v);
    }
}
