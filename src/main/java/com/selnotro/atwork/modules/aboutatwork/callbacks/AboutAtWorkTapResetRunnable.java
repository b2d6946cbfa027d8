package com.selnotro.atwork.modules.aboutatwork.callbacks;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class AboutAtWorkTapResetRunnable implements Runnable {

  private final AboutAtWorkFragment fragment;

  private AboutAtWorkTapResetRunnable(AboutAtWorkFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(AboutAtWorkFragment fragment) {
    return new AboutAtWorkTapResetRunnable(fragment);
  }

  @Override
  public void run() {
    // Start and end calls bracket the task for the agent; the end call is reached only when
    // resetLogoTaps returns.
    MobileDispatcher.IxnodorThreadStart();
    fragment.resetLogoTaps();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
