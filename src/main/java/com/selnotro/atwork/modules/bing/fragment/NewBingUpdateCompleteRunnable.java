/*
 * Calls showRecordTooShort on the NewBingUpdateTask passed to create, between MobileDispatcher
 * thread start and end calls. The end call receives fixed Runnable interface and method names
 * rather than this class's name.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class NewBingUpdateCompleteRunnable implements Runnable {

    private final NewBingFragment.NewBingUpdateTask task;

    private NewBingUpdateCompleteRunnable(NewBingFragment.NewBingUpdateTask task) {
        this.task = task;
    }

    public static Runnable create(NewBingFragment.NewBingUpdateTask task) {
        return new NewBingUpdateCompleteRunnable(task);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The end call below only runs when showRecordTooShort returns normally.
        this.task.showRecordTooShort();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
