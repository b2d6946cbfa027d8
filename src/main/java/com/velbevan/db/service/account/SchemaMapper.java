package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * Row mapping of schemas_, the contact fields an org shows for its employees.
 */
public class SchemaMapper {

    /**
     * The org the schema belongs to is not a field of ContactInfoItem: the store adds org_code_.
     */
    public static ContentValues createValues(ContactInfoItem item) {
        ContentValues values = new ContentValues();
        values.put("data_schema_id_", String.valueOf(item.mId));
        values.put("data_", JsonUtil.toJson(item));
        return values;
    }

    public static ContactInfoItem fromCursor(Cursor cursor) {
        return JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("data_")), ContactInfoItem.class);
    }
}
