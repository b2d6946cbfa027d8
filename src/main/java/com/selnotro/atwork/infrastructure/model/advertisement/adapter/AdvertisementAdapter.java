/*
 * Gson deserializer that builds an AdvertisementInfo by hand from a JSON object. It reads only the
 * "type" and "media_id" keys and ignores the rest. A missing or null key leaves its field null.
 */
package com.selnotro.atwork.infrastructure.model.advertisement.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an AdvertisementInfo from {"type": ..., "media_id": ...}; the type goes through
 * AdvertisementType.fromString, so a name or an ordinal both work.
 */
public class AdvertisementAdapter implements JsonDeserializer<AdvertisementInfo> {

    @Override
    public AdvertisementInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON null or a non-object, such as an array or string, gives null rather than an
        // error.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        AdvertisementInfo info = new AdvertisementInfo();
        if (object.has("type") && !object.get("type").isJsonNull()) {
            // Text that matches no name or ordinal leaves mType null; for example "gif" gives
            // null, while "1" gives VIDEO.
            info.mType = AdvertisementType.fromString(object.get("type").getAsString());
        }
        if (object.has("media_id") && !object.get("media_id").isJsonNull()) {
            info.mMediaId = object.get("media_id").getAsString();
        }
        return info;
    }
}
