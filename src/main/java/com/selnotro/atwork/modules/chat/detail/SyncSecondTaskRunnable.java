package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runs only the second step of a ChatDetailFragment.ChatDetailSyncTask. Nothing here orders it after the first step.
 */
final class SyncSecondTaskRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailSyncTask source;

    private SyncSecondTaskRunnable(ChatDetailFragment.ChatDetailSyncTask source) {
        this.source = source;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailSyncTask source) {
        return new SyncSecondTaskRunnable(source);
    }

    @Override
    public void run() {
        // Start and end markers enclose runSecondTask. If the step throws, the end marker never
        // runs.
        MobileDispatcher.IxnodorThreadStart();
        this.source.runSecondTask();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
