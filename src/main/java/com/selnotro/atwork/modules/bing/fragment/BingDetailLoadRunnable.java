/*
 * Wraps BingDetailFragment.resetUserLoading in a Runnable between MobileDispatcher thread start
 * and end calls. No finally block guards the end call, so it is skipped if resetUserLoading
 * throws.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class BingDetailLoadRunnable implements Runnable {

    private final BingDetailFragment fragment;

    private BingDetailLoadRunnable(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(BingDetailFragment fragment) {
        return new BingDetailLoadRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.resetUserLoading();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
