package com.selnotro.atwork.modules.bing.fragment;

/**
 * Runnable that calls host.showMorePanelSafely(), with MobileDispatcher thread start and end calls
 * around it. Instances come only from create.
 */
final class UploadStartedRunnable implements Runnable {
  private final BingDetailFragment.UploadTaskHolder host;

  private UploadStartedRunnable(BingDetailFragment.UploadTaskHolder host
) {
    this.host = host;
  }

  public static Runnable create(BingDetailFragment.UploadTaskHolder host) {
    return new UploadStartedRunnable(host);
  }

  @Override
  public void run() {
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();host.showMorePanelSafely();
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
  }
}
