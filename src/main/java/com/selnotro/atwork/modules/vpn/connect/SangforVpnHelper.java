/*
 * Sangfor VPN entry points built on SxfVPNManager. Login and logout both begin with an SDK status
 * query whose answer goes to SangforLoginCallback or SangforLogoutCallback. Those callbacks call
 * back into initSangforVpn, logout or showAuthPermissionDialog here. Logout writes the
 * AccountManager logged-in flag in both of its branches, and initialization reads the current
 * VpnSettings from VpnManager.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.modules.vpn.callback.CompletionCallback;
import com.selnotro.atwork.modules.vpn.callback.StatusCallback;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.modules.vpn.model.VpnConfigBuilder;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

public class SangforVpnHelper extends VpnBaseHelper {
    /**
     * Returns false without touching SxfVPNManager unless the settings type is SANGFOR
     * (case-insensitive). The manager is registered with the SDK and the account data set before
     * initVpn, whose result is returned.
     */
    public static boolean initSangforVpn(Context context) {
        VpnSettings curVpnSettings = VpnManager.getCurrentSettings();

        if (curVpnSettings != null && VpnType.SANGFOR.toString().equalsIgnoreCase(curVpnSettings.mType)) {

            VpnConfigBuilder vpnConfigBuilder = VpnManager.buildConfig(curVpnSettings);

            // The SDK reports to the instance registered last; SxfVPNManager.clear drops the old one.
            SxfVPNManager.getInstance().initSxfVpn(context);
            // The gateway is the settings' host and port (vpnInit needs the port).
            SxfVPNManager.getInstance().initAccountData(vpnConfigBuilder.mUsername, vpnConfigBuilder.mPassword, vpnConfigBuilder.host, curVpnSettings.mPort);

            return SxfVPNManager.getInstance().initVpn();
        }

        return false;
    }

    /**
     * Logout entry. The query runs on the application context, and SangforLogoutCallback logs out
     * when needed and clears the org settings for username.
     */
    public static void queryStatusByAccount(String username, CompletionCallback completionCallback) {
        Context ctx = AtworkApplication.appContext;
        SxfVPNManager.getInstance().onVpnQueryStatus(ctx, SangforLogoutCallback.create(ctx, username, completionCallback));
    }
    static void logout(Context context) {
        // If loginOut returns false, the flag is set true. A later logout whose query reports
        // false then still finds the flag set and calls loginOut again.
        boolean vpnLoginOut = SxfVPNManager.getInstance().loginOut();
        if(vpnLoginOut) {
            AccountManager.getInstance().setVpnLoggedIn(context, false);
        } else {
            ToastUtils.showToast(context.getString(R.string.vpn_logout_fail));
            AccountManager.getInstance().setVpnLoggedIn(context, true);
        }
    }
    /**
     * Login entry. The caller's context goes to SangforLoginCallback, which uses it for the
     * LoadingController and the VpnConnectionManager.
     */
    public static void queryVpnStatus(Context context, StatusCallback statusCallback) {
        SxfVPNManager.getInstance().onVpnQueryStatus(context, SangforLoginCallback.create(statusCallback, context));
    }

    /**
     * Permission dialog for READ_PHONE_STATE with the left button hidden. The text comes from
     * require_auth_content_need_reload, filled with the app_name string, the phone-state
     * permission name and the package's app name, in that order. The positive button opens app
     * settings through AuthReloadListener.
     */
    public static void showAuthPermissionDialog(final Context context) {
        //授权失败
        CommonAlertDialog alertDialog = KeyboardUtil.createPermissionDialog(context, "android.permission.READ_PHONE_STATE");
        alertDialog.hideLeftButton();
        alertDialog.setContentText(context.getString(R.string.require_auth_content_need_reload, context.getString(R.string.app_name), context.getString(R.string.auth_phone_state_name), PackageUtils.getAppName(context)));

        alertDialog.setPositiveListener(AuthReloadListener.create(context));
        alertDialog.show();
    }
}
