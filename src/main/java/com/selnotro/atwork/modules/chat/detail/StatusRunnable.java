/*
 * Runnable that calls updateStatus on the RecordStatusListener given to create, wrapped in
 * MobileDispatcher thread start and end calls, so a status refresh can be posted to a handler or
 * thread.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class StatusRunnable implements Runnable {
  private final RecordStatusListener owner;

  private StatusRunnable(RecordStatusListener owner) {
    this.owner = owner;
  }

  public static Runnable create(RecordStatusListener owner) {
    return new StatusRunnable(owner);
  }

  @Override
  public void run() {
    MobileDispatcher.IxnodorThreadStart();
    owner.updateStatus();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
