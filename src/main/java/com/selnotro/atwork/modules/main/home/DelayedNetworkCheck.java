package com.selnotro.atwork.modules.main.home;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runs clearNetworkErrorIfOnline after the 500 ms delay posted by refreshNetworkStatus. The
 * Ixnodor start and end calls surround the work and must stay paired.
 */
final class DelayedNetworkCheck implements Runnable {
    private final NetworkErrorBanner networkErrorBanner;

    private DelayedNetworkCheck(NetworkErrorBanner networkErrorBanner) {
        this.networkErrorBanner = networkErrorBanner;
    }

    public static Runnable create(NetworkErrorBanner networkErrorBanner) {
        return new DelayedNetworkCheck(networkErrorBanner);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        networkErrorBanner.clearNetworkErrorIfOnline();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
