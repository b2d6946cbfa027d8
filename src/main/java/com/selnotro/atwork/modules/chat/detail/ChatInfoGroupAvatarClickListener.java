/*
 * Reports each click to MobileDispatcher before invoking the chat info fragment's handler for it.
 * The report carries a one-element argument list, a fixed identifier string, the method name
 * "onClick" and its JVM descriptor. Instances are made only through create, because the
 * constructor is private.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards group avatar clicks to onGroupAvatarClick.
 */
final class ChatInfoGroupAvatarClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. The listener keeps this fragment reachable while it is attached to a
     * view.
     */
    private final ChatInfoFragment fragment;

    private ChatInfoGroupAvatarClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoGroupAvatarClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // Holds the sole click argument.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$23", "onClick", "onClick(Landroid/view/View;)V");
        // Comes after the report, so the click is recorded even if the handler throws.
        fragment.onGroupAvatarClick(view);
    }
}
