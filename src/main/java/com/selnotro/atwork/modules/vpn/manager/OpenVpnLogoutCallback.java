/*
 * Adapts the mute listener to OpenVPN logout. A true mute flag calls VpnHelper.logout with the
 * context held since creation, and false does nothing. Instances come only from create.
 */
package com.selnotro.atwork.modules.vpn.manager;

import android.content.Context;

import com.selnotro.atwork.infrastructure.listener.MeetingMuteListener;
import com.selnotro.atwork.modules.vpn.connect.VpnHelper;

final class OpenVpnLogoutCallback implements MeetingMuteListener {
    private final Context context;

    private OpenVpnLogoutCallback(Context context) {
        this.context = context;
    }

    public static MeetingMuteListener create(Context context) {
        return new OpenVpnLogoutCallback(context);
    }

    @Override
    public void onMuteChanged(boolean mute) {
        if (mute) {
            VpnHelper.logout(context);
        }
    }
}
