package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Only brackets closePanels for the agent. The end call only runs if closePanels returns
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
        this.fragment.closePanels();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
