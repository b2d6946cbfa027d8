package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * One of five sibling runnables; this one runs onRecordStalled on a ChatDetailActions inside a
 * monitoring span.
 */
final class RecordStalledRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailActions actions;

    private RecordStalledRunnable(ChatDetailFragment.ChatDetailActions actions) {
        this.actions = actions;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailActions actions) {
        return new RecordStalledRunnable(actions);
    }

    @Override
    public void run() {
        // ThreadEnd is reached only if onRecordStalled returns normally.
        MobileDispatcher.IxnodorThreadStart();
        this.actions.onRecordStalled();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
