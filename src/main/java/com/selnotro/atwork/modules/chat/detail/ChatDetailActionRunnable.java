package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runs onRecordReleased on a ChatDetailActions inside a monitoring span.
 */
final class ChatDetailActionRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailActions actions;

    private ChatDetailActionRunnable(ChatDetailFragment.ChatDetailActions actions) {
        this.actions = actions;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailActions actions) {
        return new ChatDetailActionRunnable(actions);
    }

    @Override
    public void run() {
        // ThreadEnd is reached only if onRecordReleased returns normally.
        MobileDispatcher.IxnodorThreadStart();
        this.actions.onRecordReleased();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
