package com.selnotro.atwork.modules.aboutatwork.callbacks;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class AboutAtWorkFirstRunnable implements Runnable {

  private final AboutAtWorkFragment.FirstTask task;

  private AboutAtWorkFirstRunnable(AboutAtWorkFragment.FirstTask task) {
    this.task = task;
  }

  public static Runnable create(AboutAtWorkFragment.FirstTask task) {
    return new AboutAtWorkFirstRunnable(task);
  }

  @Override
  public void run() {
    // Agent start and end calls wrap the first task; the end is skipped if runFirstTask throws.
    MobileDispatcher.IxnodorThreadStart();
    task.runFirstTask();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
