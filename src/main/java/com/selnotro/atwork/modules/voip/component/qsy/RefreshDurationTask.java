/*
 * Wraps a QsyFloatCallView so its refreshDuration can be passed wherever a Runnable is taken,
 * bracketing the call with MobileDispatcher.IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.voip.component.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RefreshDurationTask implements Runnable {

    private final QsyFloatCallView view;

    private RefreshDurationTask(final QsyFloatCallView view) {
        this.view = view;
    }

    public static Runnable create(final QsyFloatCallView view) {
        return new RefreshDurationTask(view);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        view.refreshDuration();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
