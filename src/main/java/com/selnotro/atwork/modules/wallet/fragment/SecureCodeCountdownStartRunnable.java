/*
 * Task the countdown scheduler runs once a second. Between MobileDispatcher's thread start and end
 * calls, it only asks BindMobileFragment to post a tick to the UI thread, so the background thread
 * never touches views itself.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class SecureCodeCountdownStartRunnable implements Runnable {
    private final BindMobileFragment fragment;

    private SecureCodeCountdownStartRunnable(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(BindMobileFragment fragment) {
        return new SecureCodeCountdownStartRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.postCountdownTick();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
