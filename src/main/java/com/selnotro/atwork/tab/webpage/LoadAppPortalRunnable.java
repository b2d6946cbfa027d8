/*
 * A Runnable that makes its fragment load the app portal URL, with the call wrapped in
 * MobileDispatcher thread start and end markers.
 */
package com.selnotro.atwork.tab.webpage;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class LoadAppPortalRunnable implements Runnable{

    private final AppPortalPageFragment fragment;

    private LoadAppPortalRunnable(AppPortalPageFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(AppPortalPageFragment fragment){
        return new LoadAppPortalRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.loadAppPortal();
        // This only runs if loadAppPortal returns normally; if it throws, this end marker is
        // skipped.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
