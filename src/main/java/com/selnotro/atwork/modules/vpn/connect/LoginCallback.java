/*
 * Acts on the answer of VpnHelper.onVpnQueryStatus when an OpenVPN login is requested. On true the
 * StatusCallback is told success at once. On false a loading dialog is shown, a
 * VpnConnectionManager and a state listener are built, and both are wrapped and handed to s.b. An
 * OpenVPN launch then starts in the background, and its later outcome closes the dialog and
 * reports to the callback.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;

import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.listener.MeetingConnectionListener;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.infrastructure.listener.MeetingMuteListener;
import com.selnotro.atwork.modules.vpn.callback.OpenVpnStateListener;
import com.selnotro.atwork.modules.vpn.callback.StatusCallback;

import de.blinkt.openvpn.core.s;

final class LoginCallback implements MeetingMuteListener {
    private final StatusCallback loginCallback;
    private final Context context;

    private LoginCallback(StatusCallback loginCallback, Context context) {
        this.loginCallback = loginCallback;
        this.context = context;
    }

    public static MeetingMuteListener create(StatusCallback loginCallback, Context context) {
        return new LoginCallback(loginCallback, context);
    }

    @Override
    public void onMuteChanged(boolean back) {
        if (back) {
            // notifyVpnCallback also clears VpnManager.launching. No dialog exists yet on this
            // path, so returning leaves nothing open.
            VpnBaseHelper.notifyVpnCallback(true, loginCallback);
            return;
        }

        LoadingController loadingDialog = new LoadingController(context);
        loadingDialog.show(false);

        MeetingEventListener resultListener = VpnBaseHelper.createVpnResultListener(context, loadingDialog, loginCallback);
        MeetingConnectionListener stateListener = VpnBaseHelper.createVpnStateListener();

        // The wrap is passed to s.b before initOpenVpn runs.
        s.b(new OpenVpnStateListener(resultListener, stateListener));

        // resultListener also receives initOpenVpn's own outcome: onMeetingStart after a launch,
        // onUserJoined when preparation fails.
        VpnHelper.initOpenVpn(context, resultListener);
    }
}
