package com.dravaria.link;

import android.content.Context;
import android.text.TextUtils;

import com.dravaria.link.probe.ConnectThread;

/**
 * Entry point of the secure link SDK. After init it is unlicensed (connect mode 0): the relay
 * refuses to connect and starts a licence request (ConnectThread) instead. Only a licence the
 * licence server grants switches it to connect mode 2 (TLS through the relay endpoint).
 */
public final class IESSDK {

    private static final String SDK_VERSION = "1.0";

    private static Context sContext;

    /**
     * 0 unlicensed (licence probe over UDP), 1 plain sockets, 2 TLS relay.
     */
    private static volatile byte sConnectMode = 0;

    private static volatile String sCookie;

    private static ConnectThread sConnectThread;

    private IESSDK() {
    }

    public static synchronized void init(Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static byte getConnectMode() {
        return sConnectMode;
    }

    /**
     * The relay cookie the licence came with; null while there is none.
     */
    public static String getCookie() {
        return sCookie;
    }

    /**
     * Starts a licence request unless one is still running.
     */
    public static synchronized void startConnect() {
        if (sConnectThread != null && sConnectThread.isAlive()) {
            return;
        }
        sConnectThread = new ConnectThread(sConnectMode);
        sConnectThread.start();
    }

    /**
     * Takes the licence server's grant. An empty licence leaves the SDK unlicensed; a null cookie
     * keeps the current one.
     */
    public static void updateLicense(String cookie, String license) {
        if (TextUtils.isEmpty(license)) {
            IesLog.error("no licence granted");
            return;
        }
        if (cookie != null) {
            sCookie = cookie;
        }
        PacketCodec.setCurrentLicense(license);
        sConnectMode = 2;
    }
}
