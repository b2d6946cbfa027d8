/*
 * Lists recent_file_ as FileItems, turning each row back through the same RecentFileMapper whose
 * toValues MediaIndexer uses to write the rows.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.RecentFileMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The files recently sent, received or saved (recent_file_), which MediaIndexer records.
 */
public class RecentFileDao extends BaseDao {

    private static final RecentFileDao instance = new RecentFileDao();

    private RecentFileDao() {
    }

    public static RecentFileDao getInstance() {
        return instance;
    }

    /**
     * Newest first. The list may be changed by the caller.
     */
    public List<FileItem> getRecentFiles() {
        List<FileItem> files = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A new list is built on each call, and the cursor is closed even if mapping a row
            // throws.
            cursor = getReadableDatabase().rawQuery("select * from recent_file_ order by date_ desc", new String[0]);
            while (cursor.moveToNext()) {
                files.add(RecentFileMapper.fromCursor(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return files;
    }
}
