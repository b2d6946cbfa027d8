/*
 * Acts on the answer of VpnHelper.onVpnQueryStatus during an OpenVPN logout. On true the service
 * is asked to stop through VpnHelper.logout. In either case the named account's org settings are
 * cleared and then the CompletionCallback runs.
 */
package com.selnotro.atwork.modules.vpn.connect;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.atwork.infrastructure.listener.MeetingMuteListener;
import com.selnotro.atwork.modules.vpn.callback.CompletionCallback;

final class LogoutCallback implements MeetingMuteListener {
    private final String username;
    private final CompletionCallback callback;

    private LogoutCallback(String username, CompletionCallback callback) {
        this.username = username;
        this.callback = callback;
    }

    public static MeetingMuteListener create(String username, CompletionCallback callback) {
        return new LogoutCallback(username, callback);
    }

    @Override
    public void onMuteChanged(boolean back) {
        if (back) {
            // VpnHelper.logout only starts a service bind, so the settings clear and onComplete
            // below do not wait for that bind to finish.
            VpnHelper.logout(AtworkApplication.appContext);
        }
        OrgSettingsManager.getInstance().clearOrgSettings(AtworkApplication.appContext, username);
        // callback has to be non-null; it runs even when the query reported false.
        callback.onComplete();
    }
}
