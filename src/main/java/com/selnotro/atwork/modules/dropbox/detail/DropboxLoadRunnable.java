/*
 * A Runnable that calls the search fragment's loadData on whichever thread runs it. The call sits
 * between MobileDispatcher thread start and end reports.
 */
package com.selnotro.atwork.modules.dropbox.detail;

final class DropboxLoadRunnable implements Runnable {

    private final DropboxSearchFragment fragment;

    private DropboxLoadRunnable(DropboxSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(DropboxSearchFragment fragment) {
        return new DropboxLoadRunnable(fragment);
    }
    @Override
    public void run() {
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();fragment.loadData();
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
}
}
