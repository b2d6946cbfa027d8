/*
 * Runnable for a failed authentication. It records the VPN as not logged in, schedules the loading
 * dialog to close after the usual short delay, and then shows the authentication error dialog.
 * VpnConnectionManager.onUserLeft posts it to the main looper.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

final class AuthErrorDismissRunnable implements Runnable {
    private final LoadingController dialog;
    private final Context context;

    private AuthErrorDismissRunnable(LoadingController dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    public static Runnable createAuthFailRunnable(LoadingController loadingDialog, Context context) {
        return new AuthErrorDismissRunnable(loadingDialog, context);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        VpnBaseHelper.completeAuth(false, dialog);
        // showAuthErrorDialog builds its dialog from this context and shows nothing when there are
        // no current VPN settings.
        VpnBaseHelper.showAuthErrorDialog(context);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
