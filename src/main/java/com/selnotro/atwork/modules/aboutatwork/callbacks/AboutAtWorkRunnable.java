package com.selnotro.atwork.modules.aboutatwork.callbacks;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class AboutAtWorkRunnable implements Runnable {

  private final AboutAtWorkFragment fragment;

  private AboutAtWorkRunnable(AboutAtWorkFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(AboutAtWorkFragment fragment) {
    return new AboutAtWorkRunnable(fragment);
  }

  @Override
  public void run() {
    // Start and end calls bracket the task for the agent; the end call is reached only when
    // runTask returns.
    MobileDispatcher.IxnodorThreadStart();
    fragment.runTask();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
