/*
 * Posted by VpnStatusListener.onUserJoined so that a VPN error is handled on the UI thread.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class VpnErrorRunnable implements Runnable {

    private final MeFunctionsAdapter.VpnStatusListener listener;

    private VpnErrorRunnable(MeFunctionsAdapter.VpnStatusListener listener) {
        this.listener = listener;
    }

    public static Runnable create(MeFunctionsAdapter.VpnStatusListener listener) {

        return new VpnErrorRunnable(listener);
    }

    @Override
    public void run() {
        // Between the dispatcher calls, handleVpnError shows the auth error dialog if the About
        // tab is selected, then stores the VPN as off.
        MobileDispatcher.IxnodorThreadStart();
        listener.handleVpnError();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }


}
