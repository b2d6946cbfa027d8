/*
 * Wraps the activity's refreshList in a Runnable and brackets it with thread start and end reports
 * to MobileDispatcher. Only create builds instances.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class OrgDropboxRefreshRunnable implements Runnable {
    private final OrgDropboxActivity activity;

    private OrgDropboxRefreshRunnable(OrgDropboxActivity orgDropboxActivity) {
        this.activity = orgDropboxActivity;
    }

    public static Runnable create(OrgDropboxActivity orgDropboxActivity) {
        return new OrgDropboxRefreshRunnable(orgDropboxActivity);
    }

    @Override
    public void run() {
        // thread start/end are reported to the Ixnodor monitoring agent
        MobileDispatcher.IxnodorThreadStart();
        this.activity.refreshList();
        // Reached only when refreshList returns normally, so an exception from it skips this end
        // report.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
