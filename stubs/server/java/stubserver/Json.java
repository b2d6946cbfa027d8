package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe reads of gson trees.
 */
final class Json {

    private Json() {
    }

    /** The member as text (numbers as they were written, without ".0"); null when missing or JSON null. */
    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                double d = p.getAsDouble();
                if (d == Math.rint(d) && !Double.isInfinite(d)) {
                    return String.valueOf((long) d);
                }
            }
            return p.getAsString();
        }
        return e.toString();
    }

    static long lng(JsonObject o, String key, long fallback) {
        String s = str(o, key);
        if (s == null || s.isEmpty()) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && ("true".equalsIgnoreCase(s) || "1".equals(s));
    }

    static JsonObject obj(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        if (o == null) {
            return new JsonArray();
        }
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) {
            if (e.isJsonPrimitive()) {
                list.add(e.getAsString());
            } else if (e.isJsonObject()) {
                String id = str(e.getAsJsonObject(), "user_id");
                if (id != null) {
                    list.add(id);
                }
            }
        }
        return list;
    }

    /** Comma-separated values, empty parts (a trailing comma) dropped. */
    static List<String> split(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    static boolean contains(String haystack, String needle) {
        return haystack != null && needle != null && haystack.toLowerCase().contains(needle.toLowerCase());
    }
}
