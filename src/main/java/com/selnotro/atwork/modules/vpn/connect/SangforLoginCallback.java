/*
 * Acts on the answer of SxfVPNManager.onVpnQueryStatus when a Sangfor VPN login is requested. On
 * true the StatusCallback hears success at once. On false it shows a loading dialog, registers a
 * VpnConnectionManager as the status-change listener and a state listener as the re-login
 * listener, and then initializes the SDK. If initialization returns false, the user sees a
 * permission dialog or a toast, the loading dialog closes after the usual delay, and the callback
 * hears false.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.listener.MeetingConnectionListener;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.infrastructure.listener.MeetingMuteListener;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.modules.vpn.callback.StatusCallback;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

final class SangforLoginCallback implements MeetingMuteListener {
    private final StatusCallback loginCallback;
    private final Context context;

    private SangforLoginCallback(StatusCallback loginCallback, Context context) {
        this.loginCallback = loginCallback;
        this.context = context;
    }

    public static MeetingMuteListener create(StatusCallback loginCallback, Context context) {
        return new SangforLoginCallback(loginCallback, context);
    }

    @Override
    public void onMuteChanged(boolean back) {
        if (back) {
            // No dialog has been created on this path yet, so returning here leaves nothing to
            // close.
            VpnBaseHelper.notifyVpnCallback(true, loginCallback);
            return;
        }

        LoadingController loadingDialog = new LoadingController(context);
        loadingDialog.show(false);

        MeetingEventListener eventListener = VpnBaseHelper.createVpnResultListener(context, loadingDialog, loginCallback);
        MeetingConnectionListener connectionListener = VpnBaseHelper.createVpnStateListener();

        // 设置连接结果监听回调
        SxfVPNManager.getInstance().setOnVpnStatusChangeListener(eventListener);
        // 设置重登录监听回调
        SxfVPNManager.getInstance().setOnVpnReLoginListener(connectionListener);


        // The listeners are registered first. When init returns true, nothing more happens here;
        // the dialog and callback are left to the registered listeners.
        boolean initResult = SangforVpnHelper.initSangforVpn(AtworkApplication.appContext);
        if (!initResult) {
            // A missing READ_PHONE_STATE permission leads to the dialog that opens app settings.
            // With the permission held, the failure is reported only through a toast.
            if(!PermissionManager.getInstance().hasPermission(AtworkApplication.appContext, "android.permission.READ_PHONE_STATE")) {
                //授权失败 给出提示框, 要求用户授权
                SangforVpnHelper.showAuthPermissionDialog(AtworkApplication.appContext);
            } else {
                ToastUtils.showToast(AtworkApplication.appContext.getString(R.string.vpn_auth_error_by_others));
            }

            // The close is scheduled before the callback hears false, matching the order the other
            // failure paths use.
            VpnBaseHelper.dismissDelayed(loadingDialog);
            // VpnManager.launching is cleared here too, but only when loginCallback is non-null.
            VpnBaseHelper.notifyVpnCallback(false, loginCallback);
        }
    }
}
