package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * One of five sibling runnables; this one runs onRecordSilent on a ChatDetailActions inside a
 * monitoring span.
 */
final class RecordSilentRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailActions actions;

    private RecordSilentRunnable(ChatDetailFragment.ChatDetailActions actions) {
        this.actions = actions;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailActions actions) {
        return new RecordSilentRunnable(actions);
    }

    @Override
    public void run() {
        // ThreadEnd is reached only if onRecordSilent returns normally.
        MobileDispatcher.IxnodorThreadStart();
        this.actions.onRecordSilent();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
