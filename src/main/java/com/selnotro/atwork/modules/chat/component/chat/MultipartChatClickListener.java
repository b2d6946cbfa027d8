/*
 * Reports each click through MobileDispatcher, then passes the view to onItemClick of the
 * LeftMultipartChatItemView it was created for.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class MultipartChatClickListener implements View.OnClickListener {

    private final LeftMultipartChatItemView itemView;

    private MultipartChatClickListener(final LeftMultipartChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(final LeftMultipartChatItemView itemView) {
        return new MultipartChatClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The string arguments give a class path, the method name and its JVM-style descriptor,
        // for a method that takes a View and returns void.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftMultipartChatItemView$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onItemClick(v);
    }
}
