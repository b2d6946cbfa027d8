/*
 * Copies a FileItem to and from a recent_file_ row column by column. The file type is the only
 * field that is translated: it is written as its getString() text and read back through
 * FileType.fromString. A null type stays null in both directions, so these two conversions must
 * remain inverses of each other.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.file.FileItem;

/**
 * Row mapping of recent_file_, one row per file path.
 */
public class RecentFileMapper {

    public static ContentValues toValues(FileItem fileItem) {
        ContentValues values = new ContentValues();
        values.put("file_path_", fileItem.filePath);
        values.put("title_", fileItem.title);
        values.put("size_", fileItem.size);
        values.put("date_", fileItem.date);
        // A null fileType is stored as SQL NULL instead of calling getString on it.
        values.put("file_type_", null == fileItem.fileType ? null : fileItem.fileType.getString());
        values.put("media_id_", fileItem.mediaId);
        values.put("from_", fileItem.from);
        values.put("to_", fileItem.to);
        values.put("is_download_", fileItem.isDownload);
        return values;
    }

    public static FileItem fromCursor(Cursor cursor) {
        FileItem fileItem = new FileItem();
        fileItem.filePath = cursor.getString(cursor.getColumnIndex("file_path_"));
        fileItem.title = cursor.getString(cursor.getColumnIndex("title_"));
        fileItem.size = cursor.getLong(cursor.getColumnIndex("size_"));
        fileItem.date = cursor.getLong(cursor.getColumnIndex("date_"));
        // fromString is called only for non-null text, so a row saved without a type reads back
        // with fileType null.
        String fileType = cursor.getString(cursor.getColumnIndex("file_type_"));
        fileItem.fileType = null == fileType ? null : FileItem.FileType.fromString(fileType);
        fileItem.mediaId = cursor.getString(cursor.getColumnIndex("media_id_"));
        fileItem.from = cursor.getString(cursor.getColumnIndex("from_"));
        fileItem.to = cursor.getString(cursor.getColumnIndex("to_"));
        fileItem.isDownload = cursor.getInt(cursor.getColumnIndex("is_download_"));
        return fileItem;
    }
}
