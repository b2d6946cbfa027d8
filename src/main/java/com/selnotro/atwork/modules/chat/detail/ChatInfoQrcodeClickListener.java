/*
 * Listener that sends clicks to the chat info fragment's onQrcodeClick. It first reports the
 * clicked view to MobileDispatcher, along with an identifier string, the method name and its JVM
 * descriptor. Instances exist only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoQrcodeClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoQrcodeClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoQrcodeClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // Contains just the clicked view, matching the single-parameter descriptor.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$16", "onClick", "onClick(Landroid/view/View;)V");
        // Placed after the report, so a failure in onQrcodeClick still leaves the click recorded.
        fragment.onQrcodeClick(view);
    }
}
