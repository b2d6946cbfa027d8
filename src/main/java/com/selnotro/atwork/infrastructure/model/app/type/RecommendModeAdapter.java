/*
 * Converts recommend_mode between JSON text and RecommendMode for Gson. Both directions use the
 * enum's own string mapping, so the JSON text of each constant is set in the enum only.
 */
package com.selnotro.atwork.infrastructure.model.app.type;

import com.selnotro.atwork.infrastructure.model.app.enums.RecommendMode;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads and writes RecommendMode as its string value; an unknown value reads as null.
 */
public class RecommendModeAdapter implements JsonDeserializer<RecommendMode>, JsonSerializer<RecommendMode> {

    @Override
    public RecommendMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A missing or JSON null element gives null without reading a string.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Case is ignored, so "none" gives None. A string that matches neither constant gives null
        // rather than an exception.
        return RecommendMode.fromStringValue(json.getAsString());
    }

    /**
     * Writes the constant's text; for example, Recommend becomes "RECOMMEND", which reads back as
     * Recommend.
     */
    @Override
    public JsonElement serialize(RecommendMode src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.stringValue());
    }
}
