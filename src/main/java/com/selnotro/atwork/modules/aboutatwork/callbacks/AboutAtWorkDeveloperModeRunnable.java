/*
 * Lets AboutAtWorkFragment post its DeveloperModeTask to its handler after the password is
 * accepted; run hands control to enableDeveloperMode between the dispatcher's start and end calls.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class AboutAtWorkDeveloperModeRunnable implements Runnable {

  private final AboutAtWorkFragment.DeveloperModeTask task;

  private AboutAtWorkDeveloperModeRunnable(AboutAtWorkFragment.DeveloperModeTask task) {
    this.task = task;
  }

  /**
   * The constructor is private, so create is the only way to build one.
   */
  public static Runnable create(AboutAtWorkFragment.DeveloperModeTask task) {
    return new AboutAtWorkDeveloperModeRunnable(task);
  }

  @Override
  public void run() {
    // Same bracketing as the popup runnable; IxnodorThreadEnd runs only after enableDeveloperMode
    // returns normally.
    MobileDispatcher.IxnodorThreadStart();
    task.enableDeveloperMode();
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
