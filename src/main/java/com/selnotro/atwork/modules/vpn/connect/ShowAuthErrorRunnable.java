/*
 * Runnable for a failed OpenVPN preparation. VpnConnectionManager.onUserJoined posts it on the
 * main looper, and initOpenVpn calls that method when preparation returns false. It marks the VPN
 * as not logged in, schedules the loading dialog to close and shows the authentication error
 * dialog.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

final class ShowAuthErrorRunnable implements Runnable {
    private final LoadingController dialog;
    private final Context context;

    private ShowAuthErrorRunnable(LoadingController dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    public static Runnable createErrorRunnable(LoadingController loadingDialog, Context context) {
        return new ShowAuthErrorRunnable(loadingDialog, context);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        VpnBaseHelper.completeAuth(false, dialog);
        // The error dialog follows the flag and the scheduled close. With no current VpnSettings
        // only those two take effect.
        VpnBaseHelper.showAuthErrorDialog(context);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
