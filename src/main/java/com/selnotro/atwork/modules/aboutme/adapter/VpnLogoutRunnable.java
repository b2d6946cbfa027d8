/*
 * Posted by VpnStatusListener.onUnmuted so that a VPN logout is handled on the UI thread.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class VpnLogoutRunnable implements Runnable {

    private final MeFunctionsAdapter.VpnStatusListener listener;

    private VpnLogoutRunnable(MeFunctionsAdapter.VpnStatusListener listener) {
        this.listener = listener;
    }

    public static Runnable create(MeFunctionsAdapter.VpnStatusListener listener) {

        return new VpnLogoutRunnable(listener);
    }

    @Override
    public void run() {
        // Between the MobileDispatcher calls, handleLogout logs the event and stores the VPN as
        // off.
        MobileDispatcher.IxnodorThreadStart();
        listener.handleLogout();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }


}
