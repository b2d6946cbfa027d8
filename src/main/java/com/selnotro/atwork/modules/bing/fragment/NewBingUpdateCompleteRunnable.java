package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Completion is kept in a Runnable of its own so it can be queued apart from the per-item updates.
 */
final class NewBingUpdateCompleteRunnable implements Runnable {

    private final NewBingUpdateTask task;

    private NewBingUpdateCompleteRunnable(NewBingUpdateTask task) {
        this.task = task;
    }

    public static Runnable create(NewBingUpdateTask task) {
        return new NewBingUpdateCompleteRunnable(task);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The end call below only runs when completeUpdate returns normally.
        this.task.completeUpdate();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
