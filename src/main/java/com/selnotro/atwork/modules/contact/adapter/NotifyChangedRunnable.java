/*
 * Runnable that ContactSearchAdapter.showBingSearchResult posts through runOnUiThread; run calls
 * the adapter's notifyChanged between MobileDispatcher's thread start and end calls, which receive
 * the Runnable interface name and the method name.
 */
package com.selnotro.atwork.modules.contact.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class NotifyChangedRunnable implements Runnable {
  private final ContactSearchAdapter adapter;

  private NotifyChangedRunnable(final ContactSearchAdapter adapter) {
    this.adapter = adapter;
  }

  public static Runnable create(final ContactSearchAdapter adapter) {
    return new NotifyChangedRunnable(adapter);
  }

  @Override
  public void run() {
    MobileDispatcher.IxnodorThreadStart();
    adapter.notifyChanged();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
