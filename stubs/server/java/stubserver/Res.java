package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP answer. JSON answers have the app's envelope {"status":0,"message":..,"result":..}.
 */
final class Res {

    static final com.google.gson.Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final int http;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Res(int http, String contentType, byte[] body) {
        this.http = http;
        this.contentType = contentType;
        this.body = body;
    }

    static Res json(int http, JsonObject object) {
        return new Res(http, "application/json; charset=utf-8", GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject envelope(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** Success with a result. */
    static Res ok(JsonElement result) {
        JsonObject o = envelope(0, "ok");
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return json(200, o);
    }

    /** Success with no result. */
    static Res ok() {
        return json(200, envelope(0, "ok"));
    }

    /** A refused business call: HTTP 200 with a non-zero status the app shows. */
    static Res fail(int status, String message) {
        return json(200, envelope(status, message));
    }

    static Res httpError(int code, String message) {
        return json(code, envelope(code, message));
    }

    static Res bytes(byte[] data, String contentType) {
        return new Res(200, contentType == null ? "application/octet-stream" : contentType, data);
    }

    static Res html(String html) {
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
