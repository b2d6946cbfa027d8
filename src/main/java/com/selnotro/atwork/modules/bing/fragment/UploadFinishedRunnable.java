package com.selnotro.atwork.modules.bing.fragment;

/**
 * Runnable that calls host.stopRecordingAndDismiss(), with MobileDispatcher thread start and end calls
 * around it. Instances come only from create.
 */
final class UploadFinishedRunnable implements Runnable {
  private final BingDetailFragment.UploadTaskHolder host;

  private UploadFinishedRunnable(BingDetailFragment.UploadTaskHolder host
) {
    this.host = host;
  }

  public static Runnable create(BingDetailFragment.UploadTaskHolder host) {
    return new UploadFinishedRunnable(host);
  }

  @Override
  public void run() {
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();host.stopRecordingAndDismiss();
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
  }
}
