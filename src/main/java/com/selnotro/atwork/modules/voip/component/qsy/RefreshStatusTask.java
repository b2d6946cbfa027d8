/*
 * Wraps a QsyFloatCallView so its refreshStatus can be passed wherever a Runnable is taken,
 * bracketing the call with MobileDispatcher.IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.voip.component.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RefreshStatusTask implements Runnable {

    private final QsyFloatCallView view;

    private RefreshStatusTask(final QsyFloatCallView view) {
        this.view = view;
    }

    public static Runnable create(final QsyFloatCallView view) {
        return new RefreshStatusTask(view);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        view.refreshStatus();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }


}
