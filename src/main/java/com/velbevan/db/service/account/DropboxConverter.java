package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * Row mapping of cloud_disk_file_. is_dir_ holds the text '1' for a directory and '0' for a file.
 */
public class DropboxConverter {

    public static ContentValues toContentValues(Dropbox dropbox) {
        ContentValues values = new ContentValues();
        values.put("file_id_", dropbox.mFileId);
        values.put("source_id_", dropbox.mSourceId);
        values.put("parent_id_", dropbox.parentId);
        values.put("is_dir_", dropbox.mIsDir ? "1" : "0");
        values.put("last_modify_time_", dropbox.mLastModifyTime);
        values.put("data_", JsonUtil.toJson(dropbox));
        return values;
    }

    /**
     * Null when the row holds no readable file.
     */
    public static Dropbox fromCursor(Cursor cursor) {
        try {
            return JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("data_")), Dropbox.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
