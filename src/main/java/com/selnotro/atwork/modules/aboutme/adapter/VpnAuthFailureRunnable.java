/*
 * Posted by VpnStatusListener.onMuted so that an auth failure is handled on the UI thread.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class VpnAuthFailureRunnable implements Runnable {

    private final MeFunctionsAdapter.VpnStatusListener listener;

    private VpnAuthFailureRunnable(MeFunctionsAdapter.VpnStatusListener listener) {
        this.listener = listener;
    }

    public static Runnable create(MeFunctionsAdapter.VpnStatusListener listener) {

        return new VpnAuthFailureRunnable(listener);
    }

    @Override
    public void run() {
        // Between the MobileDispatcher calls, handleAuthFailure stores the VPN as off and clears
        // the busy state.
        MobileDispatcher.IxnodorThreadStart();
        listener.handleAuthFailure();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }


}
