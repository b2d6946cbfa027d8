/*
 * Lets Gson write byte[] values as a single Base64 string instead of an array of numbers, and read
 * such strings back. The deserialize and serialize entry points delegate to deserializeBytes and
 * toJsonElement, which do the Base64Codec conversion.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.utils.encryption.Base64Codec;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ByteArrayJsonAdapter implements JsonDeserializer<byte[]>, JsonSerializer<byte[]>{

  @Override
  public byte[] deserialize(JsonElement json, Type typeFields, JsonDeserializationContext content) throws JsonParseException {
    return deserializeBytes(json,typeFields,content);
  }

  @Override
  public JsonElement serialize(byte[] bytes,Type typeFields, JsonSerializationContext context) {
    return toJsonElement(bytes,typeFields,context);
  }

  public byte[] deserializeBytes(JsonElement json, Type typeFields,JsonDeserializationContext context) throws JsonParseException {
    // Expects the JSON value to be a string of Base64 text; its decoded bytes become the value.
    return Base64Codec.decode(json.getAsString());
  }

  public JsonElement toJsonElement(byte[] bytes,Type typeFields, JsonSerializationContext context) {
    // The whole array becomes one JSON string primitive.
    return new JsonPrimitive(Base64Codec.encode(bytes));
  }
}
