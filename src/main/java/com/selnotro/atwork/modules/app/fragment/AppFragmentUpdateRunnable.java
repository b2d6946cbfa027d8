package com.selnotro.atwork.modules.app.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.app.model.AppGroup;

/**
 * Takes one App out of its AppGroup through AppFragment.removeAppAndRefresh when run. Group and
 * app are fixed at creation, so the update uses those objects even if the fragment's data has
 * changed since.
 */
final class AppFragmentUpdateRunnable implements Runnable {
    private final App app;
    private final AppFragment fragment;
    private final AppGroup appGroup;

    private AppFragmentUpdateRunnable(AppFragment appFragment, AppGroup appGroup, App app) {
        this.fragment = appFragment;
        this.appGroup = appGroup;
        this.app = app;
    }

    public static Runnable create(AppFragment appFragment, AppGroup appGroup, App app) {
        return new AppFragmentUpdateRunnable(appFragment, appGroup, app);
    }

    public void run() {
        // thread start/end are reported to the Ixnodor monitoring agent
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.removeAppAndRefresh(this.appGroup, this.app);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
