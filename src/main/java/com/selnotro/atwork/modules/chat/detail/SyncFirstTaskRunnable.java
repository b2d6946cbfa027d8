package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runs only the first step of a ChatSyncStepTwo. SyncSecondTaskRunnable covers the second step on
 * the same object.
 */
final class SyncFirstTaskRunnable implements Runnable {
    private final ChatSyncStepTwo source;

    private SyncFirstTaskRunnable(ChatSyncStepTwo source) {
        this.source = source;
    }

    public static Runnable create(ChatSyncStepTwo source) {
        return new SyncFirstTaskRunnable(source);
    }

    @Override
    public void run() {
        // The start marker must come before runFirstTask and the end marker after it. The end call
        // is not reached if the step throws.
        MobileDispatcher.IxnodorThreadStart();
        this.source.runFirstTask();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
