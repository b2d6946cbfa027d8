package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * One of five sibling runnables; this one runs onRecordCancelled on a ChatDetailActions inside a
 * monitoring span.
 */
final class RecordCancelledRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailActions actions;

    private RecordCancelledRunnable(ChatDetailFragment.ChatDetailActions actions) {
        this.actions = actions;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailActions actions) {
        return new RecordCancelledRunnable(actions);
    }

    @Override
    public void run() {
        // ThreadEnd is reached only if onRecordCancelled returns normally.
        MobileDispatcher.IxnodorThreadStart();
        this.actions.onRecordCancelled();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
