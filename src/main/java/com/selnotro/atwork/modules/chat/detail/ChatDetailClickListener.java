/*
 * Routes clicks to ChatDetailFragment.onChatInfoClick after handing the clicked view, a class-name
 * string, the method name and the signature to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatDetailClickListener implements View.OnClickListener {

    private final ChatDetailFragment fragment;

    private ChatDetailClickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatDetailFragment fragment) {
        return new ChatDetailClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/fragment/ChatDetailFragment$$Lambda$30", "onClick",
                "onClick(Landroid/view/View;)V");
        // The fragment receives the same view that the monitor call was given just before.
        fragment.onChatInfoClick(v);
    }
}
