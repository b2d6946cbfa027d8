package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runs only the first step of a ChatDetailFragment.ChatDetailSyncTask. SyncSecondTaskRunnable covers the second step on
 * the same object.
 */
final class SyncFirstTaskRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailSyncTask source;

    private SyncFirstTaskRunnable(ChatDetailFragment.ChatDetailSyncTask source) {
        this.source = source;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailSyncTask source) {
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
