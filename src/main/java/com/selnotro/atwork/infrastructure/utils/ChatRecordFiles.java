package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The content of a chat record file (a forwarded multipart message): its messages as a JSON
 * array of the same message objects the IM socket carries.
 */
public class ChatRecordFiles {

    public static String messagesToJson(List<PostMessage> messages) {
        List<Map<String, Object>> payloads = new ArrayList<>();
        if (null != messages) {
            for (PostMessage message : messages) {
                payloads.add(message.toPayloadMap());
            }
        }
        return new Gson().toJson(payloads);
    }

    /**
     * The messages of a record file, with the local state a received message gets; entries that
     * are no readable post message are left out.
     */
    public static List<PostMessage> readMessages(Context context, String json) {
        List<PostMessage> messages = new ArrayList<>();
        if (StringUtils.isEmpty(json)) {
            return messages;
        }
        JsonElement root;
        try {
            root = new JsonParser().parse(json);
        } catch (RuntimeException e) {
            LogUtil.e("ChatRecordFiles", "not a chat record: " + e.getMessage());
            return messages;
        }
        if (!root.isJsonArray()) {
            return messages;
        }
        JsonArray array = root.getAsJsonArray();
        for (JsonElement element : array) {
            String itemJson = element.toString();
            Map<String, Object> map = MessageJsonUtil.toMap(itemJson);
            if (null == map) {
                continue;
            }
            ChatMessage2 message = MessageJsonUtil.fromMap(map, itemJson);
            if (message instanceof PostMessage) {
                MessageParser.prepare(context, message);
                messages.add((PostMessage) message);
            }
        }
        return messages;
    }
}
