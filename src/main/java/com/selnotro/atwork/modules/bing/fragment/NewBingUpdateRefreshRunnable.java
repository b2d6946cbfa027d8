package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Only brackets refreshUpdate for the agent. The end call only runs when the refresh returns
 * normally.
 */
final class NewBingUpdateRefreshRunnable implements Runnable {

    private final NewBingUpdateTask task;

    private NewBingUpdateRefreshRunnable(NewBingUpdateTask task) {
        this.task = task;
    }

    public static Runnable create(NewBingUpdateTask task) {
        return new NewBingUpdateRefreshRunnable(task);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.task.refreshUpdate();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
