/*
 * Lets the fragment's onCallConnected be posted as a Runnable and run later; run makes that one
 * call between MobileDispatcher's thread start and end markers, and the end marker names
 * Runnable.run.
 */
package com.selnotro.atwork.modules.voip.agora;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class CallConnectedRunnable implements Runnable {

    private final AgoraCallFragment controller;

    private CallConnectedRunnable(AgoraCallFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(AgoraCallFragment controller) {
        return new CallConnectedRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.onCallConnected();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
