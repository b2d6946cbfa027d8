/*
 * Runnable that calls SortedByTypeDropboxFragment.refreshDropbox between the monitoring agent's
 * thread start and end markers. It holds no data except the fragment.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class DropboxRefreshRunnable implements Runnable {
    private final SortedByTypeDropboxFragment fragment;

    private DropboxRefreshRunnable(SortedByTypeDropboxFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SortedByTypeDropboxFragment fragment) {
        return new DropboxRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        // Thread start/end markers for the Ixnodor monitoring agent
        MobileDispatcher.IxnodorThreadStart();
        // No arguments are passed, so refreshDropbox can use only what the fragment already holds.
        fragment.refreshDropbox();
        // Skipped if refreshDropbox throws, because nothing guards the call.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
