/*
 * Lets the fragment's onCallResumed be posted as a Runnable; run makes that single call between
 * MobileDispatcher's thread start and end markers, reporting the end as Runnable.run.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class CallResumedRunnable implements Runnable {

    private final QsyCallFragment controller;

    private CallResumedRunnable(QsyCallFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(QsyCallFragment controller) {
        return new CallResumedRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.onCallResumed();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
