/*
 * Reports each long press to MobileDispatcher, then hands the view to onLayoutLongClick of the
 * LeftTextChatItemView it was created with and returns that result.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press listener for the text item's layout, delegating to onLayoutLongClick.
 */
final class LeftTextChatLongClickListener implements View.OnLongClickListener {

    private final LeftTextChatItemView itemView;

    private LeftTextChatLongClickListener(final LeftTextChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnLongClickListener create(final LeftTextChatItemView itemView) {
        return new LeftTextChatLongClickListener(itemView);
    }

    @Override
    public boolean onLongClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftTextChatItemView$$Lambda$2", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // A true result tells Android the long press was consumed, so no click is delivered for
        // the same gesture.
        return itemView.onLayoutLongClick(v);
    }
}
