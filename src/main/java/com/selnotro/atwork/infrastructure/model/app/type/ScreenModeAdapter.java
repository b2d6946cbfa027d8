/*
 * Converts screen_mode between JSON text and ScreenMode for Gson. Reading and writing both
 * delegate to the enum's string mapping, so the JSON text lives only in the enum.
 */
package com.selnotro.atwork.infrastructure.model.app.type;

import com.selnotro.atwork.infrastructure.model.app.enums.ScreenMode;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads and writes ScreenMode as its string value; an unknown value reads as null.
 */
public class ScreenModeAdapter implements JsonDeserializer<ScreenMode>, JsonSerializer<ScreenMode> {

    @Override
    public ScreenMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A missing or JSON null element gives null before getAsString is called.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Matching ignores case, so "full_screen" gives FullScreen. A string that matches no
        // constant gives null instead of throwing.
        return ScreenMode.fromStringValue(json.getAsString());
    }

    /**
     * Writes the constant's text; for example, Normal becomes "NORMAL", which reads back as
     * Normal.
     */
    @Override
    public JsonElement serialize(ScreenMode src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.stringValue());
    }
}
