package com.ixnodor.agent.app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class JsonSpread {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * An event record as JSON text: its instance fields, static and transient ones left out.
     */
    public static String toJson(Object record) {
        return GSON.toJson(record);
    }

    /**
     * A map (e.g. response headers, name to list of values) as a JSON object; "" for null.
     */
    public static String map2Json(Map<?, ?> map) {
        if (map == null) {
            return "";
        }
        return GSON.toJson(map);
    }
}
