/*
 * Copies an OrgRelationship to and from an org_relationship_ row through four matching columns:
 * user, org, type and creation time. fromCursor builds a fresh object and fills only those fields.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;

/**
 * Row mapping of org_relationship_: which user belongs to (type 0) or applies to (type 1) an org.
 */
public class OrgRelationshipConverter {

    public static ContentValues getContentValues(OrgRelationship relationship) {
        ContentValues values = new ContentValues();
        values.put("user_id_", relationship.mUserId);
        values.put("org_code_", relationship.mOrgCode);
        values.put("type_", relationship.mType);
        values.put("create_time_", relationship.createTime);
        return values;
    }

    public static OrgRelationship fromCursor(Cursor cursor) {
        OrgRelationship relationship = new OrgRelationship();
        relationship.mUserId = cursor.getString(cursor.getColumnIndex("user_id_"));
        relationship.mOrgCode = cursor.getString(cursor.getColumnIndex("org_code_"));
        // type_ is read as a plain int without any check, so a value other than 0 or 1 passes
        // through unchanged.
        relationship.mType = cursor.getInt(cursor.getColumnIndex("type_"));
        relationship.createTime = cursor.getLong(cursor.getColumnIndex("create_time_"));
        return relationship;
    }
}
