package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Index and str are fixed at creation, so run applies those values and not any later ones.
 */
final class NewBingUpdateRunnable implements Runnable {

    private final NewBingFragment.NewBingUpdateTask task;

    private final int index;

    private final String str;

    private NewBingUpdateRunnable(NewBingFragment.NewBingUpdateTask task, int i, String str) {
        this.task = task;
        this.index = i;
        this.str = str;
    }

    public static Runnable create(NewBingFragment.NewBingUpdateTask task, int i, String str) {
        return new NewBingUpdateRunnable(task, i, str);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The end call below only runs when updateRecording returns normally.
        this.task.updateRecording(index, str);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
