/*
 * Shared stateless Runnable whose run does nothing between the Ixnodor calls.
 * VpnConnectionManager.onMeetingStart posts it, so a successful launch leaves the UI unchanged.
 */
package com.selnotro.atwork.modules.vpn.connect;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class NoOpRunnable implements Runnable {
    private static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {}

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // Do nothing
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
