/*
 * Each click on the item layout is reported to MobileDispatcher with the clicked view, then passed
 * to onLayoutClick of the bound LeftBingTextChatItemView.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards layout clicks to onLayoutClick of the item view given to create. Each create call
 * makes a new listener.
 */
final class LeftBingTextItemLayoutClick implements View.OnClickListener {
    private final LeftBingTextChatItemView chatItemView;

    private LeftBingTextItemLayoutClick(LeftBingTextChatItemView leftBingTextChatItemView) {
        this.chatItemView = leftBingTextChatItemView;
    }

    public static View.OnClickListener create(LeftBingTextChatItemView leftBingTextChatItemView) {
        return new LeftBingTextItemLayoutClick(leftBingTextChatItemView);
    }

    @Override
    public void onClick(View view) {
        // Declared as List<Object> rather than a raw List; it still holds only the clicked view,
        // so its contents match the other listeners.
        List<Object> mobile_java_widths_params = new ArrayList<>();
        mobile_java_widths_params.add(view);
        // Reporting comes before forwarding, so the monitor call has already run even if
        // onLayoutClick throws.
        MobileDispatcher.monitorListener(mobile_java_widths_params,"com/selnotro/atwork/modules/chat/component/chat/LeftBingTextChatItemView$$Lambda$1","onClick","onClick(Landroid/view/View;)V");
        // No return value is needed, since View.OnClickListener.onClick is void.
        this.chatItemView.onLayoutClick(view);
    }
}
