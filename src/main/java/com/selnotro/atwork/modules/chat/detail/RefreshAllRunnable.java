/*
 * Runnable whose run calls ChatDetailFragment.refreshAll between MobileDispatcher thread start and
 * end calls; it holds only the fragment passed to create and runs on whichever thread executes it.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RefreshAllRunnable implements Runnable {
  private final ChatDetailFragment owner;

  private RefreshAllRunnable(ChatDetailFragment owner) {
    this.owner = owner;
  }

  public static Runnable create(ChatDetailFragment owner) {
    return new RefreshAllRunnable(owner);
  }

  @Override
  public void run() {
    MobileDispatcher.IxnodorThreadStart();
    owner.refreshAll();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
