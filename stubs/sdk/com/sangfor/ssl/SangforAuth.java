/*
 * Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl), which no registry serves. It speaks to
 * the VPN gateway at the address vpnInit is given (from the org's VPN settings; here the stand-in
 * server's stubserver.VpnGateway) with small JSON requests: gateway lookup, name/password login,
 * SMS code, logout. Results reach the IVpnDelegate on the SDK's worker thread, as the SDK does.
 * Only the members the app calls.
 */
package com.sangfor.ssl;

import android.content.Context;
import android.util.Log;

import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SangforAuth {

    private static final String TAG = "SangforAuth";

    /** vpnQueryStatus: nothing started, gateway found, logged in. */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_INIT = 1;
    public static final int STATUS_ONLINE = 5;

    private static SangforAuth sInstance;

    private final Map<String, String> loginParams = new HashMap<>();
    private volatile Thread workerThread;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sangfor-vpn");
        t.setDaemon(true);
        workerThread = t;
        return t;
    });

    private volatile IVpnDelegate delegate;
    private volatile int moduleUsed;
    private volatile String gateway;
    private volatile int status = STATUS_IDLE;
    private volatile String error = "";
    private volatile String session;
    private volatile String smsPhone = "";
    private volatile int smsCountDown;

    private SangforAuth() {
    }

    public static synchronized SangforAuth getInstance() {
        if (sInstance == null) {
            sInstance = new SangforAuth();
        }
        return sInstance;
    }

    /**
     * Registers the delegate that gets the results; mode is the module in use (1 = L3 VPN).
     */
    public void init(Context context, IVpnDelegate delegate, int mode) throws SFException {
        if (context == null || delegate == null) {
            throw new SFException("context and delegate are required");
        }
        this.delegate = delegate;
        this.moduleUsed = mode;
    }

    public int getModuleUsed() {
        return moduleUsed;
    }

    public void setLoginParam(String key, String value) {
        synchronized (loginParams) {
            loginParams.put(key, value);
        }
    }

    private String param(String key) {
        synchronized (loginParams) {
            return loginParams.get(key);
        }
    }

    /**
     * Looks the gateway up in the background; the result comes as vpnCallback 1 or -2. False when
     * the SDK is not initialised or the address is invalid.
     */
    public boolean vpnInit(long ip, int port) {
        if (delegate == null) {
            error = "vpn sdk not initialized";
            return false;
        }
        if (ip < 0 || port <= 0 || port > 65535) {
            error = "invalid vpn address";
            return false;
        }
        gateway = "http://" + VpnCommon.longToIp(ip) + ":" + port + "/sangfor/";
        status = STATUS_IDLE;
        worker.execute(() -> {
            try {
                JSONObject reply = request("gateway", null);
                if (reply.optInt("status", -1) == 0) {
                    status = STATUS_INIT;
                    callback(1, 0);
                } else {
                    fail(-2, 0, reply.optString("message", "gateway refused"));
                }
            } catch (Exception e) {
                fail(-2, 0, "vpn gateway unreachable: " + e.getMessage());
            }
        });
        return true;
    }

    /**
     * authType 1 sends NamePasswordAuth.name/password, 2 sends Message.Auth.Code. The result comes
     * as vpnCallback 2 (authType = next step, 17 = logged in) or -1.
     */
    public boolean vpnLogin(int authType) {
        if (status < STATUS_INIT || gateway == null) {
            error = "vpn not initialized";
            return false;
        }
        final JSONObject body = new JSONObject();
        final String path;
        try {
            if (authType == 1) {
                path = "login";
                body.put("name", param("NamePasswordAuth.name"));
                body.put("password", param("NamePasswordAuth.password"));
            } else if (authType == 2) {
                path = "sms";
                body.put("session", session);
                body.put("code", param("Message.Auth.Code"));
            } else {
                error = "unsupported auth type " + authType;
                return false;
            }
        } catch (Exception e) {
            error = e.getMessage();
            return false;
        }
        worker.execute(() -> {
            try {
                JSONObject reply = request(path, body);
                if (reply.optInt("status", -1) != 0) {
                    fail(-1, authType, reply.optString("message", "auth failed"));
                    return;
                }
                session = reply.optString("session", session);
                int next = reply.optInt("next", 17);
                if (next == 2) {
                    smsPhone = reply.optString("phone", "");
                    smsCountDown = reply.optInt("countdown", 0);
                } else if (next == 17) {
                    status = STATUS_ONLINE;
                    SystemConfiguration.getInstance().setSessionId(session);
                }
                callback(2, next);
            } catch (Exception e) {
                fail(-1, authType, "vpn gateway unreachable: " + e.getMessage());
            }
        });
        return true;
    }

    /**
     * Ends the session at the gateway (waits for it up to the connect timeout). True when there
     * was none or the gateway answered, then vpnCallback 3 follows; false when the gateway could
     * not be reached, and the session stays.
     */
    public boolean vpnLogout() {
        final String current = session;
        if (current == null) {
            status = STATUS_IDLE;
            return true;
        }
        Callable<JSONObject> logout = () -> {
            JSONObject body = new JSONObject();
            body.put("session", current);
            return request("logout", body);
        };
        try {
            // From a delegate callback (on the worker) the request runs right here. Any answer
            // means the session is gone there (closed now, or unknown to it already).
            JSONObject reply = Thread.currentThread() == workerThread ? logout.call()
                    : worker.submit(logout).get(timeoutMillis() + 1000, TimeUnit.MILLISECONDS);
            Log.i(TAG, "logout: " + reply.optString("message"));
        } catch (Exception e) {
            error = "vpn gateway unreachable: " + e.getMessage();
            return false;
        }
        session = null;
        status = STATUS_IDLE;
        SystemConfiguration.getInstance().setSessionId("");
        worker.execute(() -> callback(3, 0));
        return true;
    }

    public int vpnQueryStatus() {
        return status;
    }

    public String vpnGeterr() {
        return error;
    }

    public String getSmsPhoneNum() {
        return smsPhone;
    }

    public int getSmsCountDown() {
        return smsCountDown;
    }

    private void fail(int result, int authType, String message) {
        error = message;
        Log.e(TAG, message);
        callback(result, authType);
    }

    private void callback(int result, int authType) {
        IVpnDelegate target = delegate;
        if (target != null) {
            target.vpnCallback(result, authType);
        }
    }

    private int timeoutMillis() {
        try {
            return Integer.parseInt(param("Auth.Connect.timeout")) * 1000;
        } catch (Exception e) {
            return 5000;
        }
    }

    private JSONObject request(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(gateway + path).openConnection();
        connection.setConnectTimeout(timeoutMillis());
        connection.setReadTimeout(timeoutMillis());
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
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
