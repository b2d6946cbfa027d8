/*
 * On each click, reports the view to MobileDispatcher with a fixed identifier, method name and
 * descriptor, then calls the chat info fragment's onOwnerClick with it. The private constructor
 * means instances come only from create.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoOwnerClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoOwnerClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoOwnerClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // Holds the one click argument, in descriptor order.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$10", "onClick", "onClick(Landroid/view/View;)V");
        // Follows the report, so the dispatcher always sees the click first.
        fragment.onOwnerClick(view);
    }
}
