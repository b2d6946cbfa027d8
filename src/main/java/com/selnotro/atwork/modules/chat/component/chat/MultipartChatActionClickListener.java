/*
 * Reports each click through MobileDispatcher, then sends it to onContentClick of a
 * LeftMultipartChatItemView. The item's onItemClick path goes through a separate listener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class MultipartChatActionClickListener implements View.OnClickListener {

    private final LeftMultipartChatItemView itemView;

    private MultipartChatActionClickListener(final LeftMultipartChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(final LeftMultipartChatItemView itemView) {
        return new MultipartChatActionClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        // The list wraps only the clicked view as the argument of the reported call.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftMultipartChatItemView$$Lambda$5", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onContentClick(v);
    }
}
