/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The tunnel service. Started with a profile's UUID it asks the profile's remote (the VPN
 * gateway) to open a session, with the profile's user name and password when it has
 * auth-user-pass, and reports VPN_GENERATE_CONFIG, then CONNECTED, AUTH_FAILED or NOPROCESS
 * (remote unreachable). Bound with START_SERVICE it hands out the stop call (core.d).
 */
public class OpenVPNService extends Service {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private static final int TIMEOUT = 10000;

    private static volatile String sGateway;
    private static volatile String sSession;

    private final d.a_2 binder = new d.a_2() {
        @Override
        public boolean eZ(boolean replaceConnection) {
            return stopVpn();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Other actions get null here, where the real service hands them VpnService's own binder.
        return intent != null && START_SERVICE.equals(intent.getAction()) ? binder : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final de.blinkt.openvpn.a_2 profile = intent == null ? null : o.cd(this, intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null) {
            s.updateStateString("NOPROCESS", "profile not found", ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Thread thread = new Thread(() -> connect(profile), "openvpn");
        thread.setDaemon(true);
        thread.start();
        return START_NOT_STICKY;
    }

    /**
     * Unlike the real service, which extends VpnService and runs OpenVPN over a tun interface,
     * this stub opens no tunnel: it posts the credentials to the remote's /openvpn/connect and
     * takes status 0 as connected, ignoring the protocol and certificate files.
     */
    static void connect(de.blinkt.openvpn.a_2 profile) {
        s.updateStateString("VPN_GENERATE_CONFIG", "", ConnectionStatus.LEVEL_START);
        String gateway = "http://" + profile.mServerName + ":" + profile.mServerPort + "/openvpn/";
        try {
            JSONObject body = new JSONObject();
            body.put("auth_user_pass", profile.mAuthUserPass);
            if (profile.mAuthUserPass) {
                body.put("username", profile.mUsername == null ? "" : profile.mUsername);
                body.put("password", profile.mPassword == null ? "" : profile.mPassword);
            }
            JSONObject reply = post(gateway + "connect", body);
            if (reply.optInt("status", -1) == 0) {
                sGateway = gateway;
                sSession = reply.optString("session");
                s.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
                s.setConnectedVpn(profile.apE().toString());
            } else {
                s.updateStateString("AUTH_FAILED", reply.optString("message", "auth failed"), ConnectionStatus.LEVEL_AUTH_FAILED);
            }
        } catch (Exception e) {
            s.c(e);
            s.updateStateString("NOPROCESS", "server unreachable: " + e.getMessage(), ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    static boolean stopVpn() {
        final String gateway = sGateway;
        final String session = sSession;
        if (session == null) {
            return false;
        }
        sSession = null;
        sGateway = null;
        Thread thread = new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("session", session);
                post(gateway + "disconnect", body);
            } catch (Exception e) {
                s.c(e);
            }
        }, "openvpn-stop");
        thread.setDaemon(true);
        thread.start();
        s.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            String reply = new String(text.toByteArray(), StandardCharsets.UTF_8);
            return reply.isEmpty() ? new JSONObject().put("status", connection.getResponseCode()) : new JSONObject(reply);
        } finally {
            connection.disconnect();
        }
    }
}
