package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class NewBingTaskRunnable implements Runnable {

    private final NewBingFragment.NewBingTask task;

    private NewBingTaskRunnable(NewBingFragment.NewBingTask task) {
        this.task = task;
    }

    public static Runnable create(NewBingFragment.NewBingTask task) {
        return new NewBingTaskRunnable(task);
    }

    @Override
    public void run() {
        // Start and end bracket the task for the agent. The end call only runs when
        // stopPlaybackIfNeeded returns normally.
        MobileDispatcher.IxnodorThreadStart();
        this.task.stopPlaybackIfNeeded();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
