package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.MessageParser;

/**
 * Row mapping of the message tables (AbstractMessage.messageTableName), bing replies and chat
 * messages alike. The message is kept as the JSON of its exposed fields (data_) together with its
 * class (class_); status_ and read_ are columns of their own because they are updated alone.
 */
public class ReplyMapper {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static ContentValues createValues(PostMessage message) {
        ContentValues values = new ContentValues();
        values.put("msg_id_", message.deliveryId);
        values.put("from_", message.from);
        values.put("to_", message.to);
        values.put("org_id_", message.mOrgId);
        values.put("body_type_", message.mBodyType == null ? null : message.mBodyType.stringValue());
        if (message.chatStatus != null) {
            values.put("status_", message.chatStatus.intValue());
        }
        if (message.read != null) {
            values.put("read_", message.read.intValue());
        }
        values.put("delivery_time_", message.deliveryTime);
        values.put("searchable_text_", message.getContentText());
        values.put("class_", message.getClass().getName());
        values.put("data_", GSON.toJson(message));
        return values;
    }

    /**
     * Null when the row's class is unknown or its data cannot be read. The local state a row lacks
     * is set as for a received message (MessageParser.prepare).
     */
    public static PostMessage fromCursor(Context context, Cursor cursor) {
        try {
            Class<?> clazz = Class.forName(cursor.getString(cursor.getColumnIndex("class_")));
            PostMessage message = (PostMessage) GSON.fromJson(cursor.getString(cursor.getColumnIndex("data_")), clazz);
            if (message == null) {
                return null;
            }
            int statusIndex = cursor.getColumnIndex("status_");
            if (!cursor.isNull(statusIndex)) {
                message.chatStatus = MessageStatus.fromIntValue(cursor.getInt(statusIndex));
            }
            int readIndex = cursor.getColumnIndex("read_");
            if (!cursor.isNull(readIndex)) {
                message.read = ReadStatus.fromIntValue(cursor.getInt(readIndex));
            }
            MessageParser.prepare(context, message);
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
