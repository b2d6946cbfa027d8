package com.selnotro.atwork.modules.bing.fragment;

/**
 * Runnable that calls host.discardRecordingAndDismiss(), with MobileDispatcher thread start and end calls
 * around it. Instances come only from create.
 */
final class UploadSucceededRunnable implements Runnable {
  private final BingDetailFragment.UploadTaskHolder host;

  private UploadSucceededRunnable(BingDetailFragment.UploadTaskHolder host
) {
    this.host = host;
  }

  public static Runnable create(BingDetailFragment.UploadTaskHolder host) {
    return new UploadSucceededRunnable(host);
  }

  @Override
  public void run() {
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();host.discardRecordingAndDismiss();
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
  }
}
