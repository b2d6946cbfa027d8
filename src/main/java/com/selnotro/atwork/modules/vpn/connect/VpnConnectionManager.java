/*
 * Moves VPN outcome events onto the main thread. Each MeetingEventListener event posts a matching
 * runnable to a main-looper Handler, and that runnable updates the logged-in flag, the loading
 * dialog, the StatusCallback or the error dialog. Every runnable built here shares the three
 * fields, so one instance serves one login attempt with one dialog and one callback.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.modules.vpn.callback.StatusCallback;

final class VpnConnectionManager implements MeetingEventListener {
    final LoadingController loadingController;
    final Context context;
    final StatusCallback statusCallback;

    VpnConnectionManager(LoadingController loadingController, Context context, StatusCallback statusCallback) {
        this.loadingController = loadingController;
        this.context = context;
        this.statusCallback = statusCallback;
    }

    @Override
    public void onUserJoined(String userId) {
        // initOpenVpn calls this with the text "openVpn init fail" when preparation returns false.
        new Handler(Looper.getMainLooper()).post(ShowAuthErrorRunnable.createErrorRunnable(loadingController, context));
    }

    @Override
    public void onMeetingStart() {
        // initOpenVpn calls this after LaunchVPN has been started. The posted runnable does
        // nothing, so the loading dialog stays open until a later event closes it.
        new Handler(Looper.getMainLooper()).post(NoOpRunnable.getInstance());
    }

    @Override
    public void onUserLeft(String userId) {
        // Posts the same sequence as onUserJoined: flag false, delayed close, then the error
        // dialog.
        new Handler(Looper.getMainLooper()).post(AuthErrorDismissRunnable.createAuthFailRunnable(loadingController, context));
    }

    @Override
    public void onMeetingStop() {
        // Success path: the callback hears true and the flag is set true. VpnHelper.checkVpnStatus
        // also calls this directly when the query already reports true.
        new Handler(Looper.getMainLooper()).post(LoginSuccessRunnable.createLoginSuccessRunnable(statusCallback, loadingController));
    }

    @Override
    public void onMuted() {
        new Handler(Looper.getMainLooper()).post(VpnDismissRunnable.create(loadingController));
    }

    @Override
    public void onUnmuted() {
        new Handler(Looper.getMainLooper()).post(VpnHideRunnable.create(loadingController));
    }

    /**
     * No network: the dialog closes after the same short delay as the other outcomes. Runs on the
     * main thread; a null dialog is tolerated.
     */
    static void dismissLoadingDialog(LoadingController loadingDialog) {
        VpnBaseHelper.dismissDelayed(loadingDialog);
    }

    /**
     * Logged out or disconnected: the dialog closes at once. A null dialog is tolerated.
     */
    static void hideLoadingDialog(LoadingController loadingDialog) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }
}
