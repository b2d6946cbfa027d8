package com.selnotro.atwork.modules.vpn.callback;

import com.selnotro.atwork.infrastructure.listener.MeetingConnectionListener;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.s;

/**
 * Forwards OpenVPN state strings to two listeners: the first CONNECTED goes to statusCallback and
 * later ones go to completionCallback as reconnects.
 */
public class OpenVpnStateListener implements s.d {

    private boolean connectedOnce = false;
    private MeetingEventListener statusCallback;
    private MeetingConnectionListener completionCallback;

    public OpenVpnStateListener(MeetingEventListener statusCallback, MeetingConnectionListener completionCallback) {

        this.statusCallback = statusCallback;
        this.completionCallback = completionCallback;
    }

    @Override
    public void a(String state, String logmessage, int localizedResId, ConnectionStatus level) {

        LogUtil.e("OpenVPN", "state === > " + state);
        LogUtil.e("OpenVPN", "ConnectionStatus === > " + level);
        LogUtil.e("OpenVPN", logmessage);

        // A switch on a String throws NullPointerException if state is null.
        switch (state) {

            case "CONNECTED":
                // connectedOnce is never reset, so every CONNECTED after the first is reported as
                // onReconnected, even after a DISCONNECTED.
                if (connectedOnce) {
                    completionCallback.onReconnected();
                } else {

                    statusCallback.onConnected();

                    connectedOnce = true;

                }
                break;
            case "RECONNECTING":

                completionCallback.onReconnecting();
                break;
            case "AUTH_FAILED":
                statusCallback.onAuthFailed(logmessage);
                break;
            // A missing process, exiting and disconnected all report the same onDisconnected.
            case "NOPROCESS":
            case "EXITING":
            case "DISCONNECTED":
                statusCallback.onDisconnected();
                break;
            case "NONETWORK":
                statusCallback.onNoNetwork();
                break;
            // Ignored, like any state not listed.
            case "VPN_GENERATE_CONFIG":

            break;
        }
    }


    @Override
    public void ju(String lastmessage) {

    }
}
