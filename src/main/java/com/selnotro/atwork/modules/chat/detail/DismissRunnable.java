/*
 * Deferred task that finishes a RecordDialogFragment dismissal later: run calls the fragment's
 * dismissSuper between MobileDispatcher thread start and end calls, so the plain DialogFragment
 * dismiss runs without the status check.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class DismissRunnable implements Runnable {
  private final RecordDialogFragment owner;

  private DismissRunnable(RecordDialogFragment owner) {
    this.owner = owner;
  }

  public static Runnable create(RecordDialogFragment owner) {
    return new DismissRunnable(owner);
  }

  @Override
  public void run() {
    MobileDispatcher.IxnodorThreadStart();
    owner.dismissSuper();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
