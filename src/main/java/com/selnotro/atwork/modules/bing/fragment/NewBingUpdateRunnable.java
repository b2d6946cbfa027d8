package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Duration and path are fixed at creation, so run applies those values and not any later ones.
 */
final class NewBingUpdateRunnable implements Runnable {

    private final NewBingFragment.NewBingUpdateTask task;

    private final int duration;

    private final String path;

    private NewBingUpdateRunnable(NewBingFragment.NewBingUpdateTask task, int duration, String path) {
        this.task = task;
        this.duration = duration;
        this.path = path;
    }

    public static Runnable create(NewBingFragment.NewBingUpdateTask task, int duration, String path) {
        return new NewBingUpdateRunnable(task, duration, path);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The end call below only runs when updateRecording returns normally.
        this.task.updateRecording(duration, path);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
