/*
 * Runnable that forwards to ChatDetailFragment.onInputPanelClose between MobileDispatcher thread
 * start and end calls; the constructor is private, so create is the only way to build one.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class InputPanelCloseRunnable implements Runnable {
  private final ChatDetailFragment owner;

  private InputPanelCloseRunnable(ChatDetailFragment owner) {
    this.owner = owner;
  }

  public static Runnable create(ChatDetailFragment owner) {
    return new InputPanelCloseRunnable(owner);
  }

  @Override
  public void run() {
    MobileDispatcher.IxnodorThreadStart();
    owner.onInputPanelClose();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
