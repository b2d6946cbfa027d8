/*
 * Stores one cloud disk configuration per source in the cloud_disk_config_ table and reads it back
 * by source id, converting rows with CloudDiskConfigConverter. saveConfig replaces any conflicting
 * row, and getConfig builds a default object when no row matches.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.CloudDiskConfigConverter;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;

public class CloudDiskConfigDao extends BaseDao {
    /**
     * Single shared instance, created eagerly and returned by getInstance.
     */
    private static CloudDiskConfigDao mInstance = new CloudDiskConfigDao();

    public static CloudDiskConfigDao getInstance() {
        return mInstance;
    }

    /**
     * Returns false only for null input. Otherwise it returns true whatever the insert did,
     * because the result of insertWithOnConflict is not checked.
     */
    public boolean saveConfig(CloudDiskConfig cloudDiskConfig) {
        if (null == cloudDiskConfig) {
            return false;
        }

        getWritableDatabase().insertWithOnConflict("cloud_disk_config_", null, CloudDiskConfigConverter.toContentValues(cloudDiskConfig), SQLiteDatabase.CONFLICT_REPLACE);
        return true;
    }

    public CloudDiskConfig getConfig(String sourceId) {
        // falls back to an empty config for the source when nothing is stored
        CloudDiskConfig cloudDiskConfig = new CloudDiskConfig();
        cloudDiskConfig.mSourceId = sourceId;

        Cursor cursor = getReadableDatabase().rawQuery("select * from cloud_disk_config_ where source_id_ = ?", new String[]{sourceId});

        if (null != cursor) {
            // Only the first matching row is read, and it replaces the default built above.
            if (cursor.moveToFirst()) {
                cloudDiskConfig = CloudDiskConfigConverter.fromCursor(cursor);

            }

            cursor.close();
        }

        return cloudDiskConfig;
    }
}
