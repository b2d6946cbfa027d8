/*
 * Task posted through the send-code button onto the UI thread. Between MobileDispatcher's thread
 * start and end calls, it runs one countdown step on BindMobileFragment, which decrements the
 * seconds and restores the button at zero.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class SecureCodeCountdownTickRunnable implements Runnable {
    private final BindMobileFragment fragment;

    private SecureCodeCountdownTickRunnable(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(BindMobileFragment fragment) {
        return new SecureCodeCountdownTickRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.tickCountdown();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
