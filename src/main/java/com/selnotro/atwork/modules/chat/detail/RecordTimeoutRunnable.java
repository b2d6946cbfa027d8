package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * One of five sibling runnables; this one runs onRecordTimeout on a ChatDetailActions inside a
 * monitoring span.
 */
final class RecordTimeoutRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailActions actions;

    private RecordTimeoutRunnable(ChatDetailFragment.ChatDetailActions actions) {
        this.actions = actions;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailActions actions) {
        return new RecordTimeoutRunnable(actions);
    }

    @Override
    public void run() {
        // ThreadEnd is reached only if onRecordTimeout returns normally.
        MobileDispatcher.IxnodorThreadStart();
        this.actions.onRecordTimeout();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
