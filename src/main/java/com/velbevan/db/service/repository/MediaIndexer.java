package com.velbevan.db.service.repository;

import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.RecentFileMapper;

import java.io.File;

/**
 * Records the files the app sends, receives or saves as recent files (RecentFileDao reads them),
 * and hands saved files to the media scanner so that the gallery and other apps see them.
 */
public class MediaIndexer extends BaseDao {

    private static final MediaIndexer instance = new MediaIndexer();

    private MediaIndexer() {
    }

    public static MediaIndexer getInstance() {
        return instance;
    }

    /**
     * Stores the file, replacing an earlier record of the same path.
     */
    public boolean saveFileItem(FileItem fileItem) {
        return -1 != getWritableDatabase().insertWithOnConflict("recent_file_", null, RecentFileMapper.toValues(fileItem), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A file saved on the device: scanned into the media store and recorded as a recent file.
     * False when there is no such file.
     */
    public boolean index(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        MediaScannerConnection.scanFile(BaseApplication.appContext, new String[]{path}, null, null);

        FileItem fileItem = new FileItem();
        fileItem.title = file.getName();
        fileItem.filePath = file.getAbsolutePath();
        fileItem.size = file.length();
        fileItem.date = file.lastModified();
        fileItem.fileType = FileItem.getFileType(file.getName());
        fileItem.isDownload = 1;
        return saveFileItem(fileItem);
    }
}
