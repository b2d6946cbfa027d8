/*
 * Carries one call state to the float view's handler thread. When run, it passes the state to
 * onCallStateUpdated between the MobileDispatcher start and end calls.
 */
package com.selnotro.atwork.modules.voip.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.voip.CallState;

final class CallStateRunnable implements Runnable {
    private final WorkplusFloatCallView floatView;
    private final CallState state;


    private CallStateRunnable(WorkplusFloatCallView floatView, CallState state) {
        this.floatView = floatView;
        this.state = state;
    }

    /**
     * The constructor is private, so this factory is the only way to build one; it keeps the view
     * and state for a single run.
     */
    public static Runnable create(WorkplusFloatCallView floatView, CallState state) {
        return new CallStateRunnable(floatView, state);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        floatView.onCallStateUpdated(state);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
