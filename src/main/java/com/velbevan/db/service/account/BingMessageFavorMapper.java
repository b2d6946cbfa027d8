package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Row mapping of bing_message_favor_, one row per favoured bing message id.
 */
public class BingMessageFavorMapper {

    public static ContentValues toValues(String msgId) {
        ContentValues values = new ContentValues();
        values.put("msg_id_", msgId);
        return values;
    }

    public static String fromCursor(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("msg_id_"));
    }
}
