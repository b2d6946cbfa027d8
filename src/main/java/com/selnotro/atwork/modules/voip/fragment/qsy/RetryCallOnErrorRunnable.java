/*
 * Lets the fragment's retryCallOnError be posted as a Runnable; run makes that one call between
 * MobileDispatcher's thread start and end markers, reporting the end as Runnable.run.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RetryCallOnErrorRunnable implements Runnable {

    private final QsyCallFragment controller;

    private RetryCallOnErrorRunnable(QsyCallFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(QsyCallFragment controller) {
        return new RetryCallOnErrorRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.retryCallOnError();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
