package com.selnotro.atwork.modules.aboutatwork.callbacks;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class AboutAtWorkShowPopupRunnable implements Runnable {

  private final AboutAtWorkFragment.ShowPopupTask task;

  private AboutAtWorkShowPopupRunnable(AboutAtWorkFragment.ShowPopupTask task) {
    this.task = task;
  }

  public static Runnable create(AboutAtWorkFragment.ShowPopupTask task) {
    return new AboutAtWorkShowPopupRunnable(task);
  }

  @Override
  public void run() {
    // Agent start and end calls wrap the popup task; the end is skipped if showDeveloperPopup
    // throws.
    MobileDispatcher.IxnodorThreadStart();
    task.showDeveloperPopup();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
