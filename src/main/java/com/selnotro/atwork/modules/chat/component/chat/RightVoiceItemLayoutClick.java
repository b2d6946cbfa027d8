/*
 * Click listener for the layout of a RightVoiceChatItemView: each click is reported to
 * MobileDispatcher, then forwarded to onLayoutClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightVoiceItemLayoutClick implements View.OnClickListener {
    private final RightVoiceChatItemView chatItemView;

    private RightVoiceItemLayoutClick(RightVoiceChatItemView rightVoiceChatItemView) {
        this.chatItemView = rightVoiceChatItemView;
    }

    /**
     * Returns a new listener tied to the given item view; the constructor is private, so this is
     * the only entry point.
     */
    public static View.OnClickListener create(RightVoiceChatItemView rightVoiceChatItemView) {
        return new RightVoiceItemLayoutClick(rightVoiceChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The clicked view is the only list element, sent with labels for the handler, method and
        // JVM descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/RightVoiceChatItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        // Forwarding happens only after the monitor call returns.
        this.chatItemView.onLayoutClick(view);
    }
}
