/*
 * Lets the fragment's fadeOutUsername be posted as a Runnable, for example after a delay; run
 * makes that one call between MobileDispatcher's thread start and end markers.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class FadeOutUsernameRunnable implements Runnable {

    private final QsyCallFragment controller;

    private FadeOutUsernameRunnable(QsyCallFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(QsyCallFragment controller) {
        return new FadeOutUsernameRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.fadeOutUsername();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
