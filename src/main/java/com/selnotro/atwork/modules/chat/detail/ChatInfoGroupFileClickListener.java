/*
 * Bridges a view click to the chat info fragment's onGroupFileClick. MobileDispatcher first gets
 * the view, an identifier string, the method name and its descriptor, and only then is the
 * fragment called. The private constructor leaves create as the single entry point.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoGroupFileClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoGroupFileClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoGroupFileClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // One entry, the clicked view, in the order the descriptor lists parameters.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$21", "onClick", "onClick(Landroid/view/View;)V");
        // Executed after the report, so the dispatcher sees the click whatever the handler does.
        fragment.onGroupFileClick(view);
    }
}
