package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call: its path parameters, query, body, and who makes it.
 */
final class Req {

    final Store store;
    final String method;
    final Map<String, String> params;
    final Map<String, String> query = new HashMap<>();
    final byte[] body;
    final String fileName;
    /** This server's own base URL as the caller reached it ("http://host:port/"). */
    final String baseUrl;

    Req(Store store, String method, String rawQuery, Map<String, String> params, byte[] body, String fileName, String host) {
        this.store = store;
        this.baseUrl = "http://" + (host == null ? "127.0.0.1" : host) + "/";
        this.method = method;
        this.params = params;
        this.body = body;
        this.fileName = fileName == null ? null : decode(fileName);
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.put(key, value);
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    String p(String name) {
        return params.get(name);
    }

    /** The query value, or null when absent or empty. */
    String q(String name) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    long qLong(String name, long fallback) {
        String v = q(name);
        if (v == null) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty body is {}, anything else that is not an object is refused. */
    JsonObject json() {
        JsonElement e = jsonOrNull();
        if (e == null) {
            if (text().trim().isEmpty()) {
                return new JsonObject();
            }
            throw ApiError.fail(400, "request body is not a JSON object");
        }
        return e.getAsJsonObject();
    }

    /** The body as a JSON object, or null when it is not one. */
    JsonObject jsonOrNull() {
        String s = text().trim();
        if (!s.startsWith("{")) {
            return null;
        }
        try {
            JsonElement e = new JsonParser().parse(s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The session of the access_token query parameter. A missing, unknown or expired token is
     * refused with HTTP 401, the answer the app treats as an expired login.
     */
    Store.Token auth() {
        Store.Token token = store.session(q("access_token"));
        if (token == null) {
            throw ApiError.unauthorized();
        }
        return token;
    }

    /**
     * For the calls whose URL carries no token but names the user: the token when one is given,
     * else a live session of that user (the user logged in and has not expired); else 401.
     */
    Store.Token authUser(String userId) {
        if (q("access_token") != null) {
            return auth();
        }
        Store.Token token = store.liveSessionOf(userId);
        if (token == null) {
            throw ApiError.unauthorized();
        }
        return token;
    }
}
