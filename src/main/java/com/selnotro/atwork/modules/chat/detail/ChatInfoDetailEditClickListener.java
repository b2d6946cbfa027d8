/*
 * Wraps the chat info fragment's onDetailEditClick as a View.OnClickListener. Each click is first
 * reported to MobileDispatcher with the view, an identifier string, the method name and its
 * descriptor, and then forwarded. The private constructor forces creation through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoDetailEditClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoDetailEditClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoDetailEditClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // Holds the listener's only argument, in parameter order.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$17", "onClick", "onClick(Landroid/view/View;)V");
        // Forwarded only after monitorListener returns, so the report comes first.
        fragment.onDetailEditClick(view);
    }
}
