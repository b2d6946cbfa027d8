/*
 * Runnable that calls MoveToDropboxActivity.runMoveToDropboxTask on whatever thread executes it,
 * placing the call between the monitoring thread start and end calls.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class MoveToDropboxLoadTask implements Runnable {
  private final MoveToDropboxActivity activity;

  private MoveToDropboxLoadTask(MoveToDropboxActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MoveToDropboxActivity activity) {
    return new MoveToDropboxLoadTask(activity);
  }

  @Override
  public void run() {
    // Bracket the work so the Ixnodor monitoring agent can track this thread
    MobileDispatcher.IxnodorThreadStart();
    this.activity.runMoveToDropboxTask();
    // The end call names the interface and method this task implements.
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
