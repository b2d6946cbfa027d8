/*
 * Adapts the mute listener to Sangfor logout. A true mute flag always calls loginOut on the shared
 * SxfVPNManager. A false flag does the same only when AccountManager marks the VPN as logged in
 * for the held context, so false while logged out does nothing.
 */
package com.selnotro.atwork.modules.vpn.manager;

import android.content.Context;

import com.selnotro.atwork.infrastructure.listener.MeetingMuteListener;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

final class SangforLogoutCallback implements MeetingMuteListener {
    private final Context context;

    private SangforLogoutCallback(Context context) {
        this.context = context;
    }

    public static MeetingMuteListener create(Context context) {
        return new SangforLogoutCallback(context);
    }

    @Override
    public void onMuteChanged(boolean mute) {
        if (mute) {
            SxfVPNManager.getInstance().loginOut();
        } else if (true == AccountManager.getInstance().isVpnLoggedIn(context)) {
            SxfVPNManager.getInstance().loginOut();
        }
    }
}
