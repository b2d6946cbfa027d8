package com.selnotro.atwork.infrastructure.utils;

import com.google.gson.Gson;

/**
 * Plain Gson conversions: every field is written and read, names as @SerializedName gives them.
 * (GsonUtils.createGson is the message variant that only handles @Expose fields.)
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for null or empty input; malformed JSON throws Gson's JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Class<T> clz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, clz);
    }
}
