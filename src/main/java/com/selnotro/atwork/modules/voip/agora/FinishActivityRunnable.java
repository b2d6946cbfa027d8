/*
 * Lets the fragment's finishActivity be posted as a Runnable; run makes that single call between
 * MobileDispatcher's thread start and end markers, and the end marker names Runnable.run as the
 * method.
 */
package com.selnotro.atwork.modules.voip.agora;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class FinishActivityRunnable implements Runnable {

    private final AgoraCallFragment controller;

    private FinishActivityRunnable(AgoraCallFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(AgoraCallFragment controller) {
        return new FinishActivityRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.finishActivity();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
