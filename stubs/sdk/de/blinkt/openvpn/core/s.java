/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * VpnStatus: the tunnel's state and the one state listener that is told of its changes.
 */
public class s {

    private static final String TAG = "OpenVPN";

    /** StateListener */
    public interface d {
        /** updateState */
        void a(String state, String logmessage, int localizedResId, ConnectionStatus level);

        /** setConnectedVPN: the UUID of the profile now connected. */
        void ju(String uuid);
    }

    private static d sListener;
    private static Handler sHandler;
    private static volatile String sLastState = "NOPROCESS";
    private static volatile ConnectionStatus sLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /** Sets the state listener; null drops it. */
    public static synchronized void b(d listener) {
        sListener = listener;
    }

    /** logException */
    public static void c(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static boolean isConnected() {
        return sLastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static String getLastState() {
        return sLastState;
    }

    /** From then on listeners are told on the looper's thread (StatusListener.init). */
    static synchronized void setDeliveryLooper(Looper looper) {
        sHandler = new Handler(looper);
    }

    /** updateStateString */
    public static void updateStateString(final String state, final String message, final ConnectionStatus level) {
        sLastState = state;
        sLastLevel = level;
        Log.i(TAG, state + " " + message);
        deliver(listener -> listener.a(state, message, 0, level));
    }

    static void setConnectedVpn(final String uuid) {
        deliver(listener -> listener.ju(uuid));
    }

    private interface Call {
        void on(d listener);
    }

    private static void deliver(final Call call) {
        final d listener;
        final Handler handler;
        synchronized (s.class) {
            listener = sListener;
            handler = sHandler;
        }
        if (listener == null) {
            return;
        }
        if (handler == null) {
            call.on(listener);
        } else {
            handler.post(() -> call.on(listener));
        }
    }
}
