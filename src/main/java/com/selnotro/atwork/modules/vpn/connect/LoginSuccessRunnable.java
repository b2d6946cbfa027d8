/*
 * Runnable for a successful VPN login. VpnConnectionManager.onMeetingStop posts it on the main
 * looper. The StatusCallback hears true first; then the VPN is marked logged in and the loading
 * dialog is closed after the usual delay.
 */
package com.selnotro.atwork.modules.vpn.connect;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.modules.vpn.callback.StatusCallback;

final class LoginSuccessRunnable implements Runnable {
    private final StatusCallback callback;
    private final LoadingController dialog;

    private LoginSuccessRunnable(StatusCallback callback, LoadingController dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    public static Runnable createLoginSuccessRunnable(StatusCallback statusCallback, LoadingController loadingDialog) {
        return new LoginSuccessRunnable(statusCallback, loadingDialog);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // A null callback is skipped inside notifyVpnCallback, but completeAuth still runs and
        // still sets the flag.
        VpnBaseHelper.notifyVpnCallback(true, callback);
        VpnBaseHelper.completeAuth(true, dialog);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
