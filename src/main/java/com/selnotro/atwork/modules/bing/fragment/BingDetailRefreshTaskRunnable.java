package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Only brackets refresh for the agent. The end call only runs when the refresh returns normally.
 */
final class BingDetailRefreshTaskRunnable implements Runnable {

    private final BingDetailRefreshTask owner;

    private BingDetailRefreshTaskRunnable(BingDetailRefreshTask owner) {
        this.owner = owner;
    }

    public static Runnable create(BingDetailRefreshTask owner) {
        return new BingDetailRefreshTaskRunnable(owner);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.owner.refresh();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
