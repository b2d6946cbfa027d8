package com.selnotro.atwork.modules.vpn.callback;

import com.selnotro.atwork.infrastructure.listener.MeetingConnectionListener;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.s;

/**
 * Forwards OpenVPN state strings to two listeners: the first CONNECTED goes to statusCallback and
 * later ones go to completionCallback as reconnects. The events use the listeners' members as the
 * Sangfor path does: login success onMeetingStop, auth failure onUserLeft, logout onUnmuted, no
 * network onMuted; reconnect failed onReconnecting, reconnect done onDisconnected.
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
                // a successful reconnect (onDisconnected of the reconnect listener), even after a
                // DISCONNECTED. The first one is the login success (onMeetingStop).
                if (connectedOnce) {
                    completionCallback.onDisconnected();
                } else {

                    statusCallback.onMeetingStop();

                    connectedOnce = true;

                }
                break;
            case "RECONNECTING":

                completionCallback.onReconnecting();
                break;
            case "AUTH_FAILED":
                statusCallback.onUserLeft(logmessage);
                break;
            // A missing process, exiting and disconnected all report the same logout (onUnmuted).
            case "NOPROCESS":
            case "EXITING":
            case "DISCONNECTED":
                statusCallback.onUnmuted();
                break;
            case "NONETWORK":
                statusCallback.onMuted();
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
