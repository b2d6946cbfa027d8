/*
 * Lets the fragment's onTimeout be posted as a Runnable, for example as a delayed task; run makes
 * that one call between MobileDispatcher's thread start and end markers.
 */
package com.selnotro.atwork.modules.voip.agora;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class TimeoutRunnable implements Runnable {

    private final AgoraCallFragment controller;

    private TimeoutRunnable(AgoraCallFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(AgoraCallFragment controller) {
        return new TimeoutRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.onTimeout();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
