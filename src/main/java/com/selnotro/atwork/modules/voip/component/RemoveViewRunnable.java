/*
 * Detaches the float call view from the window manager when run. handleCallState posts it 1500 ms
 * after the call ends, and run calls removeFromWindow between the MobileDispatcher start and end
 * calls.
 */
package com.selnotro.atwork.modules.voip.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RemoveViewRunnable implements Runnable {

    private final WorkplusFloatCallView floatView;

    private RemoveViewRunnable(WorkplusFloatCallView floatView) {
        this.floatView = floatView;
    }

    public static Runnable create(WorkplusFloatCallView floatView) {
        return new RemoveViewRunnable(floatView);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        floatView.removeFromWindow();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
