/*
 * Delivers one timestamp to the fragment as a postable Runnable: run passes the stored value to
 * updateElapsedTime between MobileDispatcher's thread start and end markers.
 */
package com.selnotro.atwork.modules.voip.agora;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class TimestampRunnable implements Runnable {

    private final AgoraCallFragment controller;

    /**
     * A primitive captured at creation, so run reports the value given to create, not the time at
     * which it runs.
     */
    private final long timestamp;

    private TimestampRunnable(AgoraCallFragment controller, long timestamp) {
        this.controller = controller;
        this.timestamp = timestamp;
    }

    public static Runnable create(AgoraCallFragment controller, long timestamp) {
        return new TimestampRunnable(controller, timestamp);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.updateElapsedTime(timestamp);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
