/*
 * Converts display_mode between JSON text and DisplayMode for Gson. Reading and writing both go
 * through the enum's own string mapping, so the JSON text is defined only there.
 */
package com.selnotro.atwork.infrastructure.model.app.type;

import com.selnotro.atwork.infrastructure.model.app.enums.DisplayMode;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads and writes DisplayMode as its string value; an unknown value reads as null.
 */
public class DisplayModeAdapter implements JsonDeserializer<DisplayMode>, JsonSerializer<DisplayMode> {

    @Override
    public DisplayMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A missing or JSON null element gives null without calling getAsString.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Case is ignored, so "optional" gives Optional. A string that matches neither constant
        // gives null rather than an exception.
        return DisplayMode.fromStringValue(json.getAsString());
    }

    /**
     * Writes the constant's text; for example, Enforce becomes "ENFORCE", which reads back as
     * Enforce.
     */
    @Override
    public JsonElement serialize(DisplayMode src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.stringValue());
    }
}
