/*
 * When run, calls AppFragment.onAppsRefreshed between thread start and end reports to the
 * monitoring agent. The end report is sent only after onAppsRefreshed returns normally.
 */
package com.selnotro.atwork.modules.app.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class AppFragmentRefreshRunnable implements Runnable {
    private final AppFragment fragment;

    private AppFragmentRefreshRunnable(AppFragment appFragment) {
        this.fragment = appFragment;
    }

    public static Runnable create(AppFragment appFragment) {
        return new AppFragmentRefreshRunnable(appFragment);
    }

    public void run() {
        // thread start/end are reported to the Ixnodor monitoring agent
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.onAppsRefreshed();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
