/*
 * Gson serializer and deserializer for AtUser, registered for that type. serialize always writes
 * an object. deserialize accepts either that object or a bare string, so both stored shapes read
 * back.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Stores an @-mentioned user as {"user_id", "domain_id", "name"}. A plain string, as older
 * stored messages hold, is read as the user id alone.
 */
public class AtUserTypeAdapter implements JsonSerializer<TextChatMessage.AtUser>, JsonDeserializer<TextChatMessage.AtUser> {

    @Override
    public JsonElement serialize(TextChatMessage.AtUser src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // Written unconditionally, unlike the two optional keys below.
        object.addProperty("user_id", src.mUserId);
        // Null optional keys are left out, so a user with only an id becomes {"user_id":"u1"}.
        if (null != src.mDomainId) {
            object.addProperty("domain_id", src.mDomainId);
        }
        if (null != src.mName) {
            object.addProperty("name", src.mName);
        }
        return object;
    }

    @Override
    public TextChatMessage.AtUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (null == json || json.isJsonNull()) {
            return null;
        }
        TextChatMessage.AtUser atUser = new TextChatMessage.AtUser();
        // A bare string "u1" gives a user with id u1 and null domain and name.
        if (json.isJsonPrimitive()) {
            atUser.mUserId = json.getAsString();
            return atUser;
        }
        // Gson's getAsJsonObject throws IllegalStateException for any other non-primitive, such as
        // an array.
        JsonObject object = json.getAsJsonObject();
        atUser.mUserId = getString(object, "user_id");
        atUser.mDomainId = getString(object, "domain_id");
        atUser.mName = getString(object, "name");
        return atUser;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A missing key or JSON null gives null; a number primitive such as 42 is returned as
        // "42".
        return null == element || element.isJsonNull() ? null : element.getAsString();
    }
}
