/*
 * When run, hands a loaded list to AppFragment.onAppsLoaded, with thread start and end reports to
 * the monitoring agent before and after. The list is the one given to create, passed through
 * unchanged.
 */
package com.selnotro.atwork.modules.app.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.List;

final class AppFragmentLoadRunnable implements Runnable {
    private final List list;
    private final AppFragment fragment;

    private AppFragmentLoadRunnable(AppFragment appFragment, List list) {
        this.fragment = appFragment;
        this.list = list;
    }

    public static Runnable create(AppFragment appFragment, List list) {
        return new AppFragmentLoadRunnable(appFragment, list);
    }

    public void run() {
        // thread start/end are reported to the Ixnodor monitoring agent
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.onAppsLoaded(this.list);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
