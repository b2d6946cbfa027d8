/*
 * Copies an OrgApply field by field to and from an org_apply_ row. Both methods use the same six
 * column names, so a field added to OrgApply must be added to both to survive a round trip.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.orgization.OrgApply;

/**
 * Row mapping of org_apply_, the latest application per org; last_msg_time_ is the apply time.
 */
public class OrgApplyConverter {

    public static ContentValues getContentValues(OrgApply orgApply) {
        ContentValues values = new ContentValues();
        values.put("org_code_", orgApply.mOrgCode);
        values.put("msg_id_", orgApply.msgId);
        values.put("apply_id_", orgApply.applyId);
        values.put("applicant_name_", orgApply.applicantName);
        values.put("apply_reason_", orgApply.applyReason);
        // applyTime is stored under last_msg_time_ and read back from it in fromCursor, so queries
        // that order or filter by apply time must use that column.
        values.put("last_msg_time_", orgApply.applyTime);
        return values;
    }

    public static OrgApply fromCursor(Cursor cursor) {
        OrgApply orgApply = new OrgApply();
        orgApply.mOrgCode = cursor.getString(cursor.getColumnIndex("org_code_"));
        orgApply.msgId = cursor.getString(cursor.getColumnIndex("msg_id_"));
        orgApply.applyId = cursor.getString(cursor.getColumnIndex("apply_id_"));
        orgApply.applicantName = cursor.getString(cursor.getColumnIndex("applicant_name_"));
        orgApply.applyReason = cursor.getString(cursor.getColumnIndex("apply_reason_"));
        orgApply.applyTime = cursor.getLong(cursor.getColumnIndex("last_msg_time_"));
        return orgApply;
    }
}
