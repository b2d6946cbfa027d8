package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class NewBingTaskRunnable implements Runnable {

    private final NewBingTask task;

    private NewBingTaskRunnable(NewBingTask task) {
        this.task = task;
    }

    public static Runnable create(NewBingTask task) {
        return new NewBingTaskRunnable(task);
    }

    @Override
    public void run() {
        // Start and end bracket the task for the agent. The end call only runs when execute
        // returns normally.
        MobileDispatcher.IxnodorThreadStart();
        this.task.execute();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
