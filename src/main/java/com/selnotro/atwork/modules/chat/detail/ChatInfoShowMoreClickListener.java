/*
 * Forwards clicks to the chat info fragment's onShowMoreClick after reporting them to
 * MobileDispatcher. The report holds the view, a fixed identifier, the method name and its JVM
 * descriptor. Only create makes instances.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoShowMoreClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoShowMoreClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoShowMoreClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // One-element argument list for the single-parameter callback.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$9", "onClick", "onClick(Landroid/view/View;)V");
        // Called second, so the dispatcher records the click before the handler runs.
        fragment.onShowMoreClick(view);
    }
}
