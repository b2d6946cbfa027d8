/*
 * Converts AdvertisementType for Gson. Reading takes the JSON value as a string and resolves it
 * through AdvertisementType.fromString, while writing emits the enum's ordinal as a JSON number.
 * The two interface methods only delegate to the public helpers below.
 */
package com.selnotro.atwork.infrastructure.model.advertisement.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AdvertisementTypeAdapter implements JsonDeserializer<AdvertisementType>, JsonSerializer<AdvertisementType> {


    @Override
    public AdvertisementType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeFromString(json, typeOfT, context);

    }

    @Override
    public JsonElement serialize(AdvertisementType src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeOrdinal(src, typeOfSrc, context);

    }

    public JsonElement serializeOrdinal(AdvertisementType src, Type typeOfSrc, JsonSerializationContext context) {
        // The number is the constant's zero-based position in the enum declaration, so reordering
        // the AdvertisementType constants changes the value written.
        return new JsonPrimitive(src.ordinal());
    }

    public AdvertisementType deserializeFromString(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return AdvertisementType.fromString(json.getAsString());
    }
}
