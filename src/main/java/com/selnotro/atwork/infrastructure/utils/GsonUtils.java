/*
 * Builds a new Gson on each call that reads and writes only fields marked @Expose, with custom
 * adapters for byte arrays and TextChatMessage.AtUser.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    @NonNull
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();

        gsonBuilder.registerTypeAdapter(byte[].class, new ByteArrayJsonAdapter())
            .registerTypeAdapter(TextChatMessage.AtUser.class, new AtUserTypeAdapter());

        return gsonBuilder.create();
    }
}
