package com.selnotro.atwork.modules.bing.fragment;

/**
 * Runnable that calls host.dismissRecordDialogIfAdded(), with MobileDispatcher thread start and end calls
 * around it. Instances come only from create.
 */
final class UploadCanceledRunnable implements Runnable {
  private final BingDetailFragment.UploadTaskHolder host;

  private UploadCanceledRunnable(BingDetailFragment.UploadTaskHolder host
) {
    this.host = host;
  }

  public static Runnable create(BingDetailFragment.UploadTaskHolder host) {
    return new UploadCanceledRunnable(host);
  }

  @Override
  public void run() {
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();host.dismissRecordDialogIfAdded();
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
  }
}
