/*
 * Saves, reads and deletes watermark rows in watermark_, each identified by a source id together
 * with an int type. Rows go through WatermarkMapper in both directions, and deleteWatermark reuses
 * the delete by source and type.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.WatermarkMapper;
import com.selnotro.atwork.infrastructure.model.Watermark;

/**
 * 水印相关 dao
 */
public class WatermarkDao extends BaseDao {

    private final static WatermarkDao INSTANCE = new WatermarkDao();

    public final static WatermarkDao getInstance() {
        return INSTANCE;
    }

    public long saveWatermark(Watermark watermark) {
        // REPLACE overwrites a conflicting row. The returned row id is -1 on failure.
        return getWritableDatabase().insertWithOnConflict("watermark_", "", WatermarkMapper.toValues(watermark), SQLiteDatabase.CONFLICT_REPLACE);
    }
    
    @Nullable
    public Watermark queryWatermark(final String sourceId, int type) {

        Watermark watermark = null;
        // type is bound as text for the placeholder. A row matches only when both source id and
        // type agree.
        Cursor cursor = getReadableDatabase().rawQuery("select * from watermark_ where source_id_ = ? and type_ = ?", new String[]{sourceId, String.valueOf(type)});
        if (null == cursor) {
            return null;

        }

        // Returns null both when the cursor is null and when no row matches, closing the cursor in
        // the second case. When several rows match, only the first is mapped.
        if (cursor.getCount() == 0) {

            cursor.close();
            return null;

        }
        cursor.moveToFirst();

        watermark = WatermarkMapper.fromCursor(cursor);
        cursor.close();
        return watermark;

    }

    public int deleteWatermarkBySource(String sourceId, int type) {

        return getWritableDatabase().delete("watermark_", "source_id_ = ? and type_ = ?", new String[]{sourceId, String.valueOf(type)});
    }

    public int deleteWatermark(Watermark watermark) {
        // Deletes by the watermark's source id and its type's int value. It returns the number of
        // rows removed, which is 0 when nothing matched.
        return deleteWatermarkBySource(watermark.mSourceId, watermark.mType.toInt());
    }

}
