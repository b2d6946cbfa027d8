/*
 * Reports each long press on a LeftMultipartChatItemView through MobileDispatcher, then returns
 * what that item's onContentLongClick returns.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class MultipartChatLongClickListener implements View.OnLongClickListener {

    private final LeftMultipartChatItemView itemView;

    private MultipartChatLongClickListener(final LeftMultipartChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnLongClickListener create(final LeftMultipartChatItemView itemView) {
        return new MultipartChatLongClickListener(itemView);
    }

    @Override
    public boolean onLongClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The descriptor ends in Z, a boolean return, matching onLongClick.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftMultipartChatItemView$$Lambda$4", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // True consumes the press, so Android delivers no click for the same gesture.
        return itemView.onContentLongClick(v);
    }
}
