/*
 * Reads and writes configuration settings in the settings_ table through static methods, keyed by
 * source id, source type and business case.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.BaseDao;
import com.selnotro.atwork.infrastructure.model.setting.SettingCategory;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.velbevan.db.service.account.SettingMapper;

public class SettingStore extends BaseDao {

    /**
     * Matches on all three keys, passing the source type as initValue() text and the category as
     * toString(); only the first matching row is mapped. The result is null when nothing matches
     * or when a query error is caught.
     */
    public static ConfigSetting getSetting(String sourceId, SourceType sourceType, SettingCategory businessCase) {
        ConfigSetting configSetting = null;
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery("select * from settings_ where source_id_=? and source_type_=? and business_case_=?", new String[]{sourceId, String.valueOf(sourceType.initValue()), businessCase.toString()});
            if (cursor.moveToNext()) {
                configSetting = SettingMapper.fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return configSetting;
    }

    public static boolean saveSetting(ConfigSetting setting) {
        ContentValues values = SettingMapper.createValues(setting);

        // CONFLICT_REPLACE overwrites a clashing row, and the result is false only when
        // insertWithOnConflict returns -1.
        return -1 != getWritableDatabase().insertWithOnConflict("settings_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

}
