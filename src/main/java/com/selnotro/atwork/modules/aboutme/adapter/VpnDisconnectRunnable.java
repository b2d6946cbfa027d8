/*
 * Posted by VpnStatusListener.onUserLeft so that a VPN disconnect is handled on the UI thread.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class VpnDisconnectRunnable implements Runnable {

    private final MeFunctionsAdapter.VpnStatusListener listener;

    private VpnDisconnectRunnable(MeFunctionsAdapter.VpnStatusListener listener) {
        this.listener = listener;
    }

    public static Runnable create(MeFunctionsAdapter.VpnStatusListener listener) {

        return new VpnDisconnectRunnable(listener);
    }

    @Override
    public void run() {
        // Between the dispatcher calls, handleVpnDisconnect shows the error dialog only while the
        // About tab is open, then stores the VPN as off.
        MobileDispatcher.IxnodorThreadStart();
        listener.handleVpnDisconnect();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }


}
