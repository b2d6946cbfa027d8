/*
 * A Runnable that calls refreshStopped on the bound RightVoiceChatItemView, with a
 * MobileDispatcher start call before the work and an end call after it.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RightVoiceItemRefreshStopped implements Runnable {
    private final RightVoiceChatItemView chatItemView;

    private RightVoiceItemRefreshStopped(RightVoiceChatItemView rightVoiceChatItemView) {
        this.chatItemView = rightVoiceChatItemView;
    }

    /**
     * Each call builds a new Runnable for the given item view; it holds that view until the
     * Runnable is dropped.
     */
    public static Runnable create(RightVoiceChatItemView rightVoiceChatItemView) {
        return new RightVoiceItemRefreshStopped(rightVoiceChatItemView);
    }

    @Override
    public void run() {
        // Opens the span that the end call below closes, so it must run before refreshStopped.
        MobileDispatcher.IxnodorThreadStart();
        this.chatItemView.refreshStopped();
        // IxnodorThreadEnd runs only after refreshStopped returns. A thrown exception leaves the
        // start call unmatched.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
