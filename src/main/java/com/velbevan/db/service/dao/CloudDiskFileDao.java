/*
 * Keeps cloud disk file and folder entries (Dropbox objects) in the cloud_disk_file_ table and
 * queries them by source, parent folder, file id or directory flag. Writes go through insertFile
 * with CONFLICT_REPLACE, either one at a time or batched in a transaction by saveAll. Each list
 * query passes its cursor to toDropboxList, which converts rows with DropboxConverter and closes
 * the cursor. List results come back newest first by last_modify_time_.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.DropboxConverter;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.db.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskFileDao extends BaseDao {

    private static CloudDiskFileDao instance = new CloudDiskFileDao();

    public static CloudDiskFileDao getInstance() {
        return instance;
    }


    /**
     * Inserts every entry inside one transaction. Any exception skips setTransactionSuccessful, so
     * endTransaction closes the transaction without committing and false is returned; a null list
     * counts too, through its NullPointerException. A row that returns -1 is only logged and is
     * not treated as a failure.
     */
    public boolean saveAll(List<Dropbox> dropboxs) {
        DatabaseWrapper db = getWritableDatabase();

        db.beginTransaction();

        try {
            for (Dropbox dropbox : dropboxs) {
                long result = insertFile(dropbox);
                LogUtil.e("insert result ->" + result);
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // endTransaction has its own try so that an error while closing the transaction
                // cannot replace the return value already chosen above.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long insertFile(Dropbox dropbox) {
        // Returns the new row id, or -1 if the insert failed. A row that conflicts on a unique
        // constraint is replaced rather than rejected.
        return getWritableDatabase().insertWithOnConflict("cloud_disk_file_", null, DropboxConverter.toContentValues(dropbox), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<Dropbox> getFilesBySource(String sourceId) {
        Cursor cursor = getReadableDatabase().rawQuery("select * from cloud_disk_file_ where source_id_ = ? order by last_modify_time_ DESC", new String[]{sourceId});
        return toDropboxList(cursor);
    }

    public List<Dropbox> getFilesByParent(String sourceId, Dropbox.DisplayType displayType, String parentId) {
        Cursor cursor = getReadableDatabase().rawQuery("select * from cloud_disk_file_ where source_id_ = ? and parent_id_ = ? order by last_modify_time_ DESC", new String[]{sourceId, parentId});
        return toDropboxList(cursor);
    }

    /**
     * A null cursor gives an empty list. Rows the converter maps to null are dropped, and the
     * cursor is closed in finally even if conversion throws.
     */
    private List<Dropbox> toDropboxList(Cursor cursor) {
        List<Dropbox> result = new ArrayList<>();

        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    Dropbox dropbox = DropboxConverter.fromCursor(cursor);
                    if (null != dropbox) {
                        result.add(dropbox);
                    }
                }

            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public Dropbox getFile(String fileId) {
        // A null or empty id returns null without querying the database.
        if (!TextUtils.isEmpty(fileId)) {
            Cursor cursor = getReadableDatabase().rawQuery("select * from cloud_disk_file_ where file_id_ = ?", new String[]{fileId});
            Dropbox dropbox = null;
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        dropbox = DropboxConverter.fromCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return dropbox;
        }
        return null;
    }

    public List<Dropbox> getDirectories(String sourceId) {
        // is_dir_ is compared with the string '1', so only rows flagged as directories are
        // returned.
        Cursor cursor = getReadableDatabase().rawQuery("select * from cloud_disk_file_ where is_dir_ = '1' and source_id_ =? order by last_modify_time_ DESC", new String[]{sourceId});
        return toDropboxList(cursor);
    }

    public int deleteFile(String fileId) {
        // Returns how many rows were removed, or 0 when the id is unknown.
        return getWritableDatabase().delete("cloud_disk_file_", "file_id_=?", new String[]{fileId});
    }

    /**
     * Deletes each id inside one transaction. An exception is printed and swallowed, the
     * transaction is left uncommitted, and the caller gets no result either way.
     */
    public void deleteFiles(List<String> fileIds) {
        DatabaseWrapper db = getWritableDatabase();

        try {
            db.beginTransaction();

            for(String fileId : fileIds) {
                db.execSQL("delete from cloud_disk_file_ where file_id_=?", new String[]{fileId});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
