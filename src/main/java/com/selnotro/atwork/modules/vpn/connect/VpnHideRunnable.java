/*
 * Packages a LoadingController into a Runnable that hands it to
 * VpnConnectionManager.hideLoadingDialog, with MobileDispatcher.IxnodorThreadStart before the call
 * and IxnodorThreadEnd after it.
 */
package com.selnotro.atwork.modules.vpn.connect;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

final class VpnHideRunnable implements Runnable {

  private final LoadingController dialog;

  private VpnHideRunnable(LoadingController dialog) {
    this.dialog = dialog;
  }

  public static Runnable create(LoadingController dialog) {
    return new VpnHideRunnable(dialog);
  }

  @Override
  public void run() {
    MobileDispatcher.IxnodorThreadStart();
    VpnConnectionManager.hideLoadingDialog(dialog);
    // IxnodorThreadEnd receives the fixed strings "java.lang.Runnable" and "run", and it is
    // reached only after hideLoadingDialog has returned.
    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
  }
}
