/*
 * Calls MainActivity.handlePosition with a position fixed at creation, so the call can be posted
 * and run later.
 */
package com.selnotro.atwork.modules.main.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class PositionRunnable implements Runnable {
    private final MainActivity activity;
    private final int position;

    private PositionRunnable(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public static Runnable create(MainActivity activity, int position) {
        return new PositionRunnable(activity, position);
    }

    @Override
    public void run() {
        // The call sits between MobileDispatcher thread start and end calls, and the end call
        // names Runnable.run.
        MobileDispatcher.IxnodorThreadStart();
        activity.handlePosition(position);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
