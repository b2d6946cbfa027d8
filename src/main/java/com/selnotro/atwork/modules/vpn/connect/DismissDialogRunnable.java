/*
 * Runnable that closes one LoadingController. VpnBaseHelper.dismissDelayed posts it with a 200 ms
 * delay, so each outcome path that goes through there closes the loading dialog the same way.
 */
package com.selnotro.atwork.modules.vpn.connect;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

final class DismissDialogRunnable implements Runnable {
    private final LoadingController dialog;

    private DismissDialogRunnable(LoadingController dialog) {
        this.dialog = dialog;
    }

    public static Runnable createDismissRunnable(LoadingController dialog) {
        return new DismissDialogRunnable(dialog);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // A null dialog is skipped, so callers can pass whatever they hold without checking it
        // first.
        if (null != dialog) {
            dialog.dismiss();
        }
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
