/*
 * Stores each CloudDiskConfig whole as JSON in data_, keyed by its source id in source_id_.
 * fromCursor reverses toContentValues.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * Row mapping of cloud_disk_config_, one config per source.
 */
public class CloudDiskConfigConverter {

    public static ContentValues toContentValues(CloudDiskConfig config) {
        ContentValues values = new ContentValues();
        values.put("source_id_", config.mSourceId);
        values.put("data_", JsonUtil.toJson(config));
        return values;
    }

    public static CloudDiskConfig fromCursor(Cursor cursor) {
        CloudDiskConfig config = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("data_")), CloudDiskConfig.class);
        // A row whose data_ does not give a config still yields one, carrying only the source id
        // from the key column.
        if (config == null) {
            config = new CloudDiskConfig();
        }
        config.mSourceId = cursor.getString(cursor.getColumnIndex("source_id_"));
        return config;
    }
}
