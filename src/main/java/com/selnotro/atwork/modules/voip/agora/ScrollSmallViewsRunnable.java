/*
 * Wraps the fragment's scrollSmallViewsRight in a Runnable so it can be posted; run brackets the
 * call with MobileDispatcher's thread start and end markers.
 */
package com.selnotro.atwork.modules.voip.agora;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ScrollSmallViewsRunnable implements Runnable {

    private final AgoraCallFragment controller;

    private ScrollSmallViewsRunnable(AgoraCallFragment controller) {
        this.controller = controller;
    }

    /**
     * Each call builds a new instance bound to the fragment given here.
     */
    public static Runnable create(AgoraCallFragment controller) {
        return new ScrollSmallViewsRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.scrollSmallViewsRight();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
