/*
 * Listener behind the exit-group control. On each click it reports the view to MobileDispatcher
 * with an identifier string, method name and descriptor, then calls the chat info fragment's
 * onExitGroupClick with that view. Only create builds instances.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoExitGroupClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoExitGroupClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoExitGroupClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // A single-item list holding the clicked view.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$12", "onClick", "onClick(Landroid/view/View;)V");
        // Runs second, so the monitor sees the click before onExitGroupClick does anything, such
        // as raising a dialog.
        fragment.onExitGroupClick(view);
    }
}
