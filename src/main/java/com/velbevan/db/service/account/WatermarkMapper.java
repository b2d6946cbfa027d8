/*
 * Converts a Watermark to a watermark_ row and back. Its type is stored as the int from Type.toInt
 * and restored with Type.fromInt through the constructor.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.Watermark;

/**
 * Row mapping of watermark_: one row per watermarked source and type.
 */
public class WatermarkMapper {

    public static ContentValues toValues(Watermark watermark) {
        ContentValues values = new ContentValues();
        values.put("source_id_", watermark.mSourceId);
        // toInt is called directly, so mType must not be null here.
        values.put("type_", watermark.mType.toInt());
        return values;
    }

    public static Watermark fromCursor(Cursor cursor) {
        return new Watermark(cursor.getString(cursor.getColumnIndex("source_id_")),
                Watermark.Type.fromInt(cursor.getInt(cursor.getColumnIndex("type_"))));
    }
}
