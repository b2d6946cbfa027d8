/*
 * Shared helpers for the OpenVPN and Sangfor subclasses: listener factories, reporting to a
 * StatusCallback, recording the logged-in flag, a delayed close of the loading dialog, and the
 * authentication error dialog. The result listener and the runnables it posts call back into
 * notifyVpnCallback, completeAuth, dismissDelayed and showAuthErrorDialog. The state listener
 * keeps AboutMeFragment's VPN status in step with connection changes.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.listener.MeetingConnectionListener;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.modules.aboutme.account.AboutMeFragment;
import com.selnotro.atwork.modules.vpn.callback.StatusCallback;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;

public abstract class VpnBaseHelper {
    /**
     * State listener used by both VPN kinds. onConnected only updates AboutMeFragment;
     * onDisconnected and onReconnecting also rewrite the stored logged-in flag, to true and to
     * false respectively.
     */
    protected static MeetingConnectionListener createVpnStateListener() {
        return new MeetingConnectionListener() {
            @Override
            public void onConnected() {
                AboutMeFragment.updateVpnStatus(true);
            }

            @Override
            public void onDisconnected() {
                AccountManager.getInstance().setVpnLoggedIn(AtworkApplication.appContext, true);
                AboutMeFragment.updateVpnStatus(false);
            }

            @Override
            public void onReconnecting() {
                AccountManager.getInstance().setVpnLoggedIn(AtworkApplication.appContext, false);
                AboutMeFragment.updateVpnStatus(false);
            }
        };
    }

    @NonNull
    protected static MeetingEventListener createVpnResultListener(final Context context, final LoadingController loadingDialog,
                                                                  final StatusCallback loginCallback) {
        // Each call builds a fresh VpnConnectionManager bound to this dialog and callback, so the
        // events of one login attempt close only that attempt's dialog.
        return new VpnConnectionManager(loadingDialog, context, loginCallback);
    }

    public static void notifyVpnCallback(boolean connected, StatusCallback callback) {
        if (null != callback) {
            // launching is cleared only when a callback exists. With a null callback the flag
            // keeps its previous value.
            VpnManager.launching = false;
            callback.onResult(connected);
        }
    }

    public static void completeAuth(boolean res, LoadingController loadingDialog) {
        // The flag takes the result first and the close is scheduled next. AboutMeFragment's
        // status is set to false for either result.
        AccountManager.getInstance().setVpnLoggedIn(AtworkApplication.appContext, res);
        dismissDelayed(loadingDialog);
        AboutMeFragment.updateVpnStatus(false);
    }

    public static void dismissDelayed(LoadingController loadingDialog) {
        // new Handler() binds to the calling thread's looper, so callers must be on a looper
        // thread; the posted runnables run on the main looper. The same 200 ms delay applies to
        // every close routed through here.
        new Handler().postDelayed(DismissDialogRunnable.createDismissRunnable(loadingDialog), 200);
    }

    public static void showAuthErrorDialog(Context context) {
        VpnSettings curVpnSettings = VpnManager.getCurrentSettings();

        // With no current settings no dialog appears, because the settings button needs them.
        if (null != curVpnSettings) {
            CommonAlertDialog dialog =
                    new CommonAlertDialog(context, CommonAlertDialog.Style.SIMPLE)
                            .setContentRes(R.string.vpn_auth_wrong_alert);
            dialog.setRightButtonTextRes(R.string.i_known)
                    .setRightButtonTextColor(Color.parseColor("#ff616161"))
                    .setLeftButtonTextRes(R.string.vpn_goto_settings)
                    .setLeftButtonTextColor(Color.parseColor("#ff0091ff"));
            // The listener keeps the settings read above, so the settings screen opens for
            // whatever was current when this dialog was built.
            dialog.setNegativeListener(SettingsDialogListener.createSettingsListener(curVpnSettings, context));
            dialog.show();
        }
    }
}
