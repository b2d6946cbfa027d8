/*
 * A Runnable that makes its fragment load the work portal URL, with the call wrapped in
 * MobileDispatcher thread start and end markers.
 */
package com.selnotro.atwork.tab.webpage;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class LoadWorkPortalRunnable implements Runnable{

    private final WorkPortalPageFragment fragment;

    private LoadWorkPortalRunnable(WorkPortalPageFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(WorkPortalPageFragment fragment){
        return new LoadWorkPortalRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.loadWorkPortal();
        // This only runs if loadWorkPortal returns normally; if it throws, this end marker is
        // skipped.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
