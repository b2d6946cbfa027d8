/*
 * Runnable that ContactSearchAdapter's refresh posts through runOnUiThread; run calls the
 * adapter's notifyChangedOnUi between MobileDispatcher's thread start and end calls, which receive
 * the Runnable interface name and the method name.
 */
package com.selnotro.atwork.modules.contact.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class NotifyRefreshRunnable implements Runnable {
  private final ContactSearchAdapter adapter;

  private NotifyRefreshRunnable(final ContactSearchAdapter adapter) {
    this.adapter = adapter;
  }

  public static Runnable create(final ContactSearchAdapter adapter) {
    return new NotifyRefreshRunnable(adapter);
  }

  @Override
  public void run() {
    MobileDispatcher.IxnodorThreadStart();
    adapter.notifyChangedOnUi();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
