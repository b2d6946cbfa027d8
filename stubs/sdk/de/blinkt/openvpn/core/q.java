/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

/**
 * StatusListener: passes the tunnel's states to the app's UI thread.
 */
public class q {

    public void init(Context context) {
        s.setDeliveryLooper(context.getMainLooper());
    }
}
