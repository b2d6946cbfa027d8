package com.selnotro.atwork.modules.wallet;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.atwork.utils.AppInitUtils;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * What the wallet tests need besides the app: a second user talking to the stand-in server over
 * HTTP, the SMS codes the server "sends" (it prints them), and the server's clock for envelopes.
 */
final class WalletTestSupport {

    private static final Pattern CODE = Pattern.compile("secure code for (\\S+): (\\d+)");

    private final StubServer server;
    private final PrintStream originalOut;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    WalletTestSupport(StubServer server) {
        this.server = server;
        this.originalOut = System.out;
        final PrintStream original = originalOut;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
    }

    void close() {
        System.setOut(originalOut);
        // lets the last toast time out (ToastUtils does not show a text again while it shows)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Logs in as the login screen does: the domain settings come fresh from the server (an earlier
     * test class may have left its own in BaseApplication), then the session's image loader.
     */
    static void login(Context context, String user, String password) {
        BaseApplication.domainSettings = null;
        AppTestFixture.login(user, password);
        AppInitUtils.initialize(context);
    }

    /** The text of the latest toast: ToastUtils shows it in a view of its own. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return null == toast ? null : ((TextView) toast.getView().findViewById(R.id.toast_desc)).getText().toString();
    }

    /** The last code the server sent to the phone, as its log shows it. */
    String lastSecureCode(String phone) {
        String text;
        synchronized (log) {
            text = new String(log.toByteArray(), StandardCharsets.UTF_8);
        }
        String code = null;
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            if (phone.equals(m.group(1))) {
                code = m.group(2);
            }
        }
        if (null == code) {
            throw new AssertionError("no secure code was sent to " + phone);
        }
        return code;
    }

    String token(String user, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("client_id", user);
        body.addProperty("client_secret", password);
        return call("POST", "token", null, body).getAsJsonObject("result").get("access_token").getAsString();
    }

    /** A wallet call of another user: {status, message, result}. */
    JsonObject call(String method, String path, String token, JsonObject body) throws IOException {
        String url = server.baseUrl() + path + (null == token ? "" : (path.contains("?") ? "&" : "?") + "access_token=" + token);
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod(method);
        if (null != body) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(scanner.next()).getAsJsonObject();
        }
    }

    /** Sends an envelope paid by the token's user; returns its id. */
    String sendEnvelope(String token, String rule, int count, long cents, String toType, String to, String payPassword) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("envelope_type", rule);
        body.addProperty("total_num", count);
        body.addProperty("total_money", cents);
        body.addProperty("to_type", toType);
        body.addProperty("to", to);
        body.addProperty("to_domain", "atwork");
        body.addProperty("remark", "Happy new year");
        body.addProperty("password", payPassword);
        JsonObject reply = call("POST", "wallet/envelopes", token, body);
        if (0 != reply.get("status").getAsInt()) {
            throw new AssertionError("envelope refused: " + reply);
        }
        return reply.getAsJsonObject("result").get("envelope_id").getAsString();
    }

    JsonObject grab(String token, String envelopeId) throws IOException {
        return call("GET", "wallet/envelopes/" + envelopeId + "/grab", token, null);
    }

    /** Lets the envelope's time run out on the server (what a day of waiting would do). */
    @SuppressWarnings("unchecked")
    void expire(String envelopeId) throws Exception {
        Field storeField = StubServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field envelopes = store.getClass().getDeclaredField("envelopes");
        envelopes.setAccessible(true);
        synchronized (store) {
            ((Map<String, JsonObject>) envelopes.get(store)).get(envelopeId).addProperty("expire_time", 0L);
        }
    }
}
