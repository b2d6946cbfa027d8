package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards transfer-owner clicks to onTransferOwnerClick.
 */
final class ChatInfoTransferOwnerClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoTransferOwnerClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoTransferOwnerClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        // The monitor call precedes onTransferOwnerClick, so the click is logged before the handler
        // runs or fails.
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$24", "onClick", "onClick(Landroid/view/View;)V");
        fragment.onTransferOwnerClick(view);
    }
}
