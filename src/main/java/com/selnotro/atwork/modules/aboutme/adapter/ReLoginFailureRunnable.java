/*
 * Carries a re-login failure, reported through ReLoginListener's onReconnecting callback, onto the
 * UI thread.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ReLoginFailureRunnable implements Runnable {

    private final MeFunctionsAdapter.ReLoginListener listener;

    private ReLoginFailureRunnable(MeFunctionsAdapter.ReLoginListener listener) {
        this.listener = listener;
    }

    public static Runnable create(MeFunctionsAdapter.ReLoginListener listener) {

        return new ReLoginFailureRunnable(listener);
    }

    @Override
    public void run() {
        // The handler call is wrapped in MobileDispatcher start and end calls;
        // handleReLoginFailure then re-enables the switch and stores the VPN as off.
        MobileDispatcher.IxnodorThreadStart();
        listener.handleReLoginFailure();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }


}
