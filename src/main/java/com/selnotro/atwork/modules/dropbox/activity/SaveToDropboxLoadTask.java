/*
 * Runnable that captures an item list and a LoadingController when it is created. On run it passes
 * both to SaveToDropboxActivity.runSaveToDropboxTask, placing the call between the monitoring
 * thread start and end calls.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

import java.util.ArrayList;

final class SaveToDropboxLoadTask implements Runnable {
  private final SaveToDropboxActivity activity;
  private final ArrayList items;
  private final LoadingController loadingController;

  private SaveToDropboxLoadTask(SaveToDropboxActivity activity, ArrayList items, LoadingController loadingController) {
    this.activity = activity;
    // Only the reference is stored, so changes the caller makes to the list before run are seen by
    // the task.
    this.items = items;
    this.loadingController = loadingController;
  }

  public static Runnable create(SaveToDropboxActivity activity, ArrayList items, LoadingController loadingController) {
    return new SaveToDropboxLoadTask(activity, items, loadingController);
  }

  @Override
  public void run() {
    // Bracket the work so the Ixnodor monitoring agent can track this thread
    MobileDispatcher.IxnodorThreadStart();
    this.activity.runSaveToDropboxTask(this.items, this.loadingController);
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
