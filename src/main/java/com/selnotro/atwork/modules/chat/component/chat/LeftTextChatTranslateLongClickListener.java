/*
 * Pairs one LeftTextChatItemView with a long-press listener that sends the pressed view through
 * MobileDispatcher and then lets onTranslateLongClick decide the result.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press listener bound to onTranslateLongClick of the text item view, reported to
 * MobileDispatcher first.
 */
final class LeftTextChatTranslateLongClickListener implements View.OnLongClickListener {

    private final LeftTextChatItemView itemView;

    private LeftTextChatTranslateLongClickListener(final LeftTextChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnLongClickListener create(final LeftTextChatItemView itemView) {
        return new LeftTextChatTranslateLongClickListener(itemView);
    }

    @Override
    public boolean onLongClick(final View v) {
        // The single-element list carries the pressed view as the reported call's argument.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftTextChatItemView$$Lambda$4", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // Returning true consumes the press under Android's rules, so no ordinary click follows
        // it.
        return itemView.onTranslateLongClick(v);
    }
}
