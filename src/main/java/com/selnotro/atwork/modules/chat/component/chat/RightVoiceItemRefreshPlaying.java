/*
 * A Runnable that calls refreshPlaying on the bound RightVoiceChatItemView, wrapped in a start and
 * end call to MobileDispatcher.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RightVoiceItemRefreshPlaying implements Runnable {
    private final RightVoiceChatItemView chatItemView;

    private RightVoiceItemRefreshPlaying(RightVoiceChatItemView rightVoiceChatItemView) {
        this.chatItemView = rightVoiceChatItemView;
    }

    /**
     * Each call returns a new Runnable bound to the given item view; posting it runs
     * refreshPlaying once per run.
     */
    public static Runnable create(RightVoiceChatItemView rightVoiceChatItemView) {
        return new RightVoiceItemRefreshPlaying(rightVoiceChatItemView);
    }

    @Override
    public void run() {
        // The start call must come before the work, so that the matching end call below pairs with
        // it.
        MobileDispatcher.IxnodorThreadStart();
        this.chatItemView.refreshPlaying();
        // Reached only after refreshPlaying returns; if refreshPlaying throws, this end call is
        // skipped.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
