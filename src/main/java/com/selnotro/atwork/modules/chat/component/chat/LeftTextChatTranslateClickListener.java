/*
 * Binds one LeftTextChatItemView to a click listener that reports the click through
 * MobileDispatcher and then calls onTranslateClick with the same view.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener that reports each click and then calls onTranslateClick on the text item view.
 */
final class LeftTextChatTranslateClickListener implements View.OnClickListener {

    private final LeftTextChatItemView itemView;

    private LeftTextChatTranslateClickListener(final LeftTextChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(final LeftTextChatItemView itemView) {
        return new LeftTextChatTranslateClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Passes the argument list, a class path string, the method name and its JVM-style method
        // descriptor.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftTextChatItemView$$Lambda$7", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onTranslateClick(v);
    }
}
