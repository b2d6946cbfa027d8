/*
 * Lets WorkplusFloatCallView.refreshUi post its redraw to the view's handler instead of drawing
 * directly. When run, it calls refreshView between the MobileDispatcher start and end calls.
 */
package com.selnotro.atwork.modules.voip.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RefreshViewRunnable implements Runnable {

    private final WorkplusFloatCallView floatView;

    private RefreshViewRunnable(WorkplusFloatCallView floatView) {
        this.floatView = floatView;
    }

    public static Runnable create(WorkplusFloatCallView floatView) {
        return new RefreshViewRunnable(floatView);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        floatView.refreshView();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
