package com.selnotro.atwork.modules.aboutatwork.callbacks;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class AboutAtWorkSecondRunnable implements Runnable {

  private final AboutAtWorkFragment.SecondTask task;

  private AboutAtWorkSecondRunnable(AboutAtWorkFragment.SecondTask task) {
    this.task = task;
  }

  public static Runnable create(AboutAtWorkFragment.SecondTask task) {
    return new AboutAtWorkSecondRunnable(task);
  }

  @Override
  public void run() {
    // Same bracketing as the first runnable; IxnodorThreadEnd runs only after runSecondTask
    // returns normally.
    MobileDispatcher.IxnodorThreadStart();
    task.runSecondTask();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
