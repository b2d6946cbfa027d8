package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Only brackets showNoAuthorityDialog for the agent. The end call only runs when the refresh returns
 * normally.
 */
final class NewBingUpdateRefreshRunnable implements Runnable {

    private final NewBingFragment.NewBingUpdateTask task;

    private NewBingUpdateRefreshRunnable(NewBingFragment.NewBingUpdateTask task) {
        this.task = task;
    }

    public static Runnable create(NewBingFragment.NewBingUpdateTask task) {
        return new NewBingUpdateRefreshRunnable(task);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.task.showNoAuthorityDialog();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
