package com.selnotro.atwork.modules.bing.fragment;

/**
 * Runnable that calls showTimeoutTip() on the result holder, with MobileDispatcher thread start and
 * end calls around it. Instances come only from create.
 */
final class ResultCompleteRunnable implements Runnable {
  private final BingDetailFragment.UploadTaskHolder.UploadResultHolder host;

  private ResultCompleteRunnable(BingDetailFragment.UploadTaskHolder.UploadResultHolder host
) {
    this.host = host;
  }

  public static Runnable create(BingDetailFragment.UploadTaskHolder.UploadResultHolder host) {
    return new ResultCompleteRunnable(host);
  }

  @Override
  public void run() {
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();host.showTimeoutTip();
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
  }
}
