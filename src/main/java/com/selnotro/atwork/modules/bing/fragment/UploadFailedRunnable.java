package com.selnotro.atwork.modules.bing.fragment;

/**
 * Runnable that calls host.dismissRecordDialog(), with MobileDispatcher thread start and end calls
 * around it. Instances come only from create.
 */
final class UploadFailedRunnable implements Runnable {
  private final BingDetailFragment.UploadTaskHolder host;

  private UploadFailedRunnable(BingDetailFragment.UploadTaskHolder host
) {
    this.host = host;
  }

  public static Runnable create(BingDetailFragment.UploadTaskHolder host) {
    return new UploadFailedRunnable(host);
  }

  @Override
  public void run() {
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();host.dismissRecordDialog();
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
  }
}
