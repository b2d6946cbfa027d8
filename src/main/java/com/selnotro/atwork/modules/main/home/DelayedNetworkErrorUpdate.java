/*
 * Runnable that NetworkErrorBanner.refreshNetworkStatus posts ten seconds after losing network;
 * run rechecks connectivity through updateNetworkError, which shows or clears the network banner,
 * between paired MobileDispatcher Ixnodor start and end calls.
 */
package com.selnotro.atwork.modules.main.home;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class DelayedNetworkErrorUpdate implements Runnable {
    private final NetworkErrorBanner networkErrorBanner;

    private DelayedNetworkErrorUpdate(NetworkErrorBanner networkErrorBanner) {
        this.networkErrorBanner = networkErrorBanner;
    }

    public static Runnable create(NetworkErrorBanner networkErrorBanner) {
        return new DelayedNetworkErrorUpdate(networkErrorBanner);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        networkErrorBanner.updateNetworkError();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
