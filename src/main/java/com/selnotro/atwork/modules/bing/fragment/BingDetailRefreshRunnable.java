package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Only brackets resetInputMode for the agent. The end call only runs if the reset returns
 * normally.
 */
final class BingDetailRefreshRunnable implements Runnable {

    private final BingDetailFragment fragment;

    private BingDetailRefreshRunnable(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(BingDetailFragment fragment) {
        return new BingDetailRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.resetInputMode();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
