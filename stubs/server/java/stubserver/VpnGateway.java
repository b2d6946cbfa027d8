/*
 * The gateway answers JSON over HTTP on the loopback address, unlike a real OpenVPN server, which
 * speaks its own protocol over TCP or UDP and has no HTTP endpoints like these.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the VPN gateways the orgs' VPN settings point at (host/port of vpn_settings). It
 * knows the accounts of seed.json (each user's user name and password, and the shared account of
 * every GLOBAL VPN setting) and keeps sessions in memory. JSON in, JSON {status, message, ...} out.
 * <ul>
 * <li>Sangfor SSL VPN (the app's com.sangfor.ssl stand-in): GET /sangfor/gateway;
 * POST /sangfor/login {name, password} -> {next: 17 (logged in) or 2 (SMS code needed: phone,
 * countdown), session}; POST /sangfor/sms {session, code}; POST /sangfor/logout {session}. The SMS
 * step is asked only after {@link #requireSms(boolean)}; the code it "sends" is printed.</li>
 * <li>OpenVPN (the app's de.blinkt.openvpn stand-in): POST /openvpn/connect {auth_user_pass,
 * username, password} -> {session}; POST /openvpn/disconnect {session}. Profiles without
 * auth-user-pass are let in (certificates are not checked here).</li>
 * </ul>
 * Alone: {@code java stubserver.VpnGateway [port]} (default 8084); in-process:
 * {@code VpnGateway.start(0)}; on the REST server's port: {@code VpnGateway.mount(httpServer)}.
 */
public final class VpnGateway {

    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> pendingSms = new ConcurrentHashMap<>();
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean smsRequired;
    private volatile String lastSmsCode;
    private HttpServer http;

    private VpnGateway() {
        Store store = Store.load();
        for (Store.UserRec user : store.users.values()) {
            String username = Json.str(user.json, "username");
            if (username != null && user.password != null) {
                accounts.put(username, user.password);
                String mobile = Json.str(user.json, "mobile");
                phones.put(username, mobile == null ? "" : mobile);
            }
        }
        for (Store.OrgRec org : store.orgs.values()) {
            for (JsonElement e : Json.arr(org.settings, "vpn_settings")) {
                JsonObject auth = Json.obj(e.getAsJsonObject(), "auth");
                if ("GLOBAL".equalsIgnoreCase(Json.str(auth, "type")) && Json.str(auth, "username") != null) {
                    accounts.put(Json.str(auth, "username"), String.valueOf(Json.str(auth, "password")));
                }
            }
        }
    }

    public static VpnGateway start(int port) throws IOException {
        VpnGateway gateway = new VpnGateway();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 20);
        gateway.mountOn(http);
        http.start();
        gateway.http = http;
        return gateway;
    }

    public static VpnGateway mount(HttpServer http) {
        VpnGateway gateway = new VpnGateway();
        gateway.mountOn(http);
        return gateway;
    }

    private void mountOn(HttpServer http) {
        http.createContext("/sangfor/", this::handle);
        http.createContext("/openvpn/", this::handle);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Whether a Sangfor login also needs the SMS code. */
    public void requireSms(boolean required) {
        smsRequired = required;
    }

    /** The SMS code sent last (printed as if sent to the phone). */
    public String lastSmsCode() {
        return lastSmsCode;
    }

    /** Open sessions (Sangfor and OpenVPN). */
    public int sessionCount() {
        return sessions.size();
    }

    public static void main(String[] args) throws IOException {
        VpnGateway gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 8084);
        System.out.println("stub VPN gateway on 127.0.0.1:" + gateway.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            JsonObject body = new JsonObject();
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                JsonElement parsed = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                if (parsed != null && parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            }
            reply = route(exchange.getRequestURI().getPath(), body);
        } catch (RuntimeException e) {
            reply = error(400, "bad request");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String path, JsonObject body) {
        switch (path) {
            case "/sangfor/gateway": {
                JsonObject ok = ok();
                ok.addProperty("name", "stub-sslvpn");
                return ok;
            }
            case "/sangfor/login": {
                String name = Json.str(body, "name");
                if (!checkPassword(name, Json.str(body, "password"))) {
                    return error(1, "invalid user name or password");
                }
                String session = UUID.randomUUID().toString();
                JsonObject ok = ok();
                ok.addProperty("session", session);
                if (smsRequired) {
                    String code = String.format("%06d", random.nextInt(1000000));
                    lastSmsCode = code;
                    pendingSms.put(session, name + "\n" + code);
                    System.out.println("stub VPN gateway: SMS code " + code + " sent to " + phones.get(name));
                    ok.addProperty("next", 2);
                    ok.addProperty("phone", mask(phones.get(name)));
                    ok.addProperty("countdown", 60);
                } else {
                    sessions.put(session, name);
                    ok.addProperty("next", 17);
                }
                return ok;
            }
            case "/sangfor/sms": {
                String session = Json.str(body, "session");
                String pending = session == null ? null : pendingSms.get(session);
                if (pending == null) {
                    return error(2, "no login waits for an SMS code");
                }
                String[] parts = pending.split("\n");
                if (!parts[1].equals(Json.str(body, "code"))) {
                    return error(3, "wrong SMS code");
                }
                pendingSms.remove(session);
                sessions.put(session, parts[0]);
                JsonObject ok = ok();
                ok.addProperty("session", session);
                ok.addProperty("next", 17);
                return ok;
            }
            // A connect here only records a session id with the user name and returns it. A real
            // OpenVPN server builds a tunnel and hands the client its settings; no tunnel, address
            // or routes come from this stub.
            case "/openvpn/connect": {
                String name = Json.str(body, "username");
                if (Json.bool(body, "auth_user_pass") && !checkPassword(name, Json.str(body, "password"))) {
                    return error(1, "AUTH_FAILED");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, name == null ? "" : name);
                JsonObject ok = ok();
                ok.addProperty("session", session);
                return ok;
            }
            case "/sangfor/logout":
            case "/openvpn/disconnect": {
                String session = Json.str(body, "session");
                if (session == null || sessions.remove(session) == null) {
                    return error(4, "no such session");
                }
                return ok();
            }
            default:
                return error(404, "not found");
        }
    }

    private boolean checkPassword(String name, String password) {
        return name != null && password != null && password.equals(accounts.get(name));
    }

    private static String mask(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", "ok");
        return o;
    }

    private static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }
}
