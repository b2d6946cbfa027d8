/*
 * Positive-button handler for the READ_PHONE_STATE dialog that
 * SangforVpnHelper.showAuthPermissionDialog builds. Pressing the button passes the stored context
 * to CameraUtil.openAppSettings.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.utils.CameraUtil;

final class AuthReloadListener implements DialogCallbacks.PositiveListener {
    private final Context context;

    private AuthReloadListener(Context context) {
        this.context = context;
    }

    public static DialogCallbacks.PositiveListener create(Context context) {
        return new AuthReloadListener(context);
    }

    @Override
    public void onAction(DialogCallbacks from) {
        CameraUtil.openAppSettings(context);
    }
}
