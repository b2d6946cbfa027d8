/*
 * Stores favourite message ids in bing_message_favor_, one row per id. Rows are converted to and
 * from ids through BingMessageFavorMapper.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.BingMessageFavorMapper;

import java.util.ArrayList;
import java.util.List;

public class BingMessageFavorDao extends BaseDao {

    private static BingMessageFavorDao INSTANCE = new BingMessageFavorDao();

    private BingMessageFavorDao() {
    }

    public static BingMessageFavorDao getInstance() {
        return INSTANCE;
    }


    public List<String> queryFavorMessages() {

        List<String> ids = new ArrayList<>();
        // Reads every row; a null cursor yields an empty list instead of an error.
        Cursor cursor = getWritableDatabase().rawQuery("select * from bing_message_favor_", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                String id = BingMessageFavorMapper.fromCursor(cursor);

                ids.add(id);
            }
            cursor.close();
        }
        return ids;

    }

    public boolean addFavor(String msgId) {
        // REPLACE means adding an id that is already stored overwrites the row rather than
        // failing.
        long rowId = getWritableDatabase().insertWithOnConflict("bing_message_favor_", null, BingMessageFavorMapper.toValues(msgId), SQLiteDatabase.CONFLICT_REPLACE);
        return (-1 != rowId);
    }

    public boolean removeFavor(String msgId) {
        int deleted = getWritableDatabase().delete("bing_message_favor_", "msg_id_ = ?", new String[]{msgId});

        // Returns false when no row had this msgId.
        return deleted != 0;
    }


}
