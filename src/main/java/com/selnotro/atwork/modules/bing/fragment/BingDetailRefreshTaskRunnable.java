package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Only brackets showStopIcon for the agent. The end call only runs when the refresh returns normally.
 */
final class BingDetailRefreshTaskRunnable implements Runnable {

    private final BingDetailFragment.BingDetailRefreshTask owner;

    private BingDetailRefreshTaskRunnable(BingDetailFragment.BingDetailRefreshTask owner) {
        this.owner = owner;
    }

    public static Runnable create(BingDetailFragment.BingDetailRefreshTask owner) {
        return new BingDetailRefreshTaskRunnable(owner);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.owner.showStopIcon();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
