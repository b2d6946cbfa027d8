/*
 * Converts a ConfigSetting to a settings_ row and back. The source type is stored as its
 * initValue() number and the category as its text, and fromCursor decodes each of them.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SettingCategory;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;

/**
 * Row mapping of settings_: one value per source, source type and setting (business_case_).
 */
public class SettingMapper {

    public static ContentValues createValues(ConfigSetting setting) {
        ContentValues values = new ContentValues();
        values.put("source_id_", setting.mSourceId);
        values.put("source_type_", setting.sourceType.initValue());
        values.put("business_case_", setting.settingCategory.toString());
        values.put("value_", setting.mValue);
        return values;
    }

    public static ConfigSetting fromCursor(Cursor cursor) {
        ConfigSetting setting = new ConfigSetting();
        setting.mSourceId = cursor.getString(cursor.getColumnIndex("source_id_"));
        int sourceType = cursor.getInt(cursor.getColumnIndex("source_type_"));
        // Linear search for the SourceType whose initValue equals the stored number. If nothing
        // matches, sourceType keeps its ConfigSetting() value; if several match, the last one
        // wins.
        for (SourceType type : SourceType.values()) {
            if (type.initValue() == sourceType) {
                setting.sourceType = type;
            }
        }
        // valueOf needs an exact constant name, so this round-trips only while
        // SettingCategory.toString returns that name. An unknown or null text makes valueOf throw.
        setting.settingCategory = SettingCategory.valueOf(cursor.getString(cursor.getColumnIndex("business_case_")));
        setting.mValue = cursor.getInt(cursor.getColumnIndex("value_"));
        return setting;
    }
}
