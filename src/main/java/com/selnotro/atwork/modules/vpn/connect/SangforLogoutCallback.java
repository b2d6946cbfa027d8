/*
 * Acts on the answer of SxfVPNManager.onVpnQueryStatus during a Sangfor VPN logout. The SDK logout
 * runs when the query reports true, or when it reports false while AccountManager still records
 * the VPN as logged in. The account's org settings are then cleared and the CompletionCallback
 * runs.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;

import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.atwork.infrastructure.listener.MeetingMuteListener;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.modules.vpn.callback.CompletionCallback;

final class SangforLogoutCallback implements MeetingMuteListener {
    private final Context context;
    private final String accountName;
    private final CompletionCallback completionCallback;

    private SangforLogoutCallback(Context context, String accountName, CompletionCallback completionCallback) {
        this.context = context;
        this.accountName = accountName;
        this.completionCallback = completionCallback;
    }

    public static MeetingMuteListener create(Context ctx, String username, CompletionCallback callback) {
        return new SangforLogoutCallback(ctx, username, callback);
    }

    @Override
    public void onMuteChanged(boolean back) {
        if (back) {
            SangforVpnHelper.logout(context);
        } else {
            // The stored flag catches a query that reports false while the account still counts as
            // logged in, so logout runs anyway and updates the flag.
            if (true == AccountManager.getInstance().isVpnLoggedIn(context)) {
                SangforVpnHelper.logout(context);
            }
        }
        OrgSettingsManager.getInstance().clearOrgSettings(context, accountName);
        // Runs even when loginOut failed. In that case SangforVpnHelper.logout has only shown a
        // toast and left the flag true.
        completionCallback.onComplete();
    }
}
