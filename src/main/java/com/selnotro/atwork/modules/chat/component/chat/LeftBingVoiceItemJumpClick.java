/*
 * Reports each jump-link click on a LeftBingVoiceChatItemView to MobileDispatcher, then forwards
 * the click to that view's onJumpClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener for the jump link of a LeftBingVoiceChatItemView. The constructor is private, so
 * instances come only from create.
 */
final class LeftBingVoiceItemJumpClick implements View.OnClickListener {
    /**
     * The voice item view this listener is bound to; it never changes after construction, so every
     * click reaches the same view.
     */
    private final LeftBingVoiceChatItemView chatItemView;

    private LeftBingVoiceItemJumpClick(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        this.chatItemView = leftBingVoiceChatItemView;
    }

    public static View.OnClickListener create(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        return new LeftBingVoiceItemJumpClick(leftBingVoiceChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The clicked view is the only list element; the strings give the handler class path,
        // method name and JVM descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingVoiceChatItemView$$Lambda$4", "onClick", "onClick(Landroid/view/View;)V");
        // Runs after the monitor call returns, so the report is made first even if onJumpClick
        // throws.
        this.chatItemView.onJumpClick(view);
    }
}
