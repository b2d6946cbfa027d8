package com.selnotro.atwork.api.sdk.helper;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the "result" member out of a response body {"status":..,"message":..,"result":..}.
 */
public class ResponseBodyReader {

    /**
     * The result as JSON text (a string result comes back unquoted). Returns null when the body is
     * empty, not a JSON object or has no result.
     */
    public static String readResult(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JsonElement root = new JsonParser().parse(body);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement result = object.get("result");
            if (result == null || result.isJsonNull()) {
                return null;
            }
            if (result.isJsonPrimitive()) {
                return result.getAsString();
            }
            return result.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
