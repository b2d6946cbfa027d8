/*
 * Runnable that calls OrgDropboxActivity.runOrgDropboxTask on whatever thread executes it, placing
 * the call between the monitoring thread start and end calls.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class OrgDropboxLoadTask implements Runnable {
  private final OrgDropboxActivity activity;

  private OrgDropboxLoadTask(OrgDropboxActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(OrgDropboxActivity activity) {
    return new OrgDropboxLoadTask(activity);
  }

  @Override
  public void run() {
    // Bracket the work so the Ixnodor monitoring agent can track this thread
    MobileDispatcher.IxnodorThreadStart();
    this.activity.runOrgDropboxTask();
    // The end call names the interface and method this task implements.
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
