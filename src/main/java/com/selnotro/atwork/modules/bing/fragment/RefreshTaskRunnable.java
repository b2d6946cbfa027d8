package com.selnotro.atwork.modules.bing.fragment;

/**
 * Runnable that calls host.showPlayIcon(), with MobileDispatcher thread start and end calls around it.
 * Instances come only from create.
 */
final class RefreshTaskRunnable implements Runnable {
  private final BingDetailFragment.BingDetailRefreshTask host;

  private RefreshTaskRunnable(BingDetailFragment.BingDetailRefreshTask host
) {
    this.host = host;
  }

  public static Runnable create(BingDetailFragment.BingDetailRefreshTask host) {
    return new RefreshTaskRunnable(host);
  }

  @Override
  public void run() {
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadStart();host.showPlayIcon();
    com.ixnodor.agent.app.mobile.events.MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
  }
}
