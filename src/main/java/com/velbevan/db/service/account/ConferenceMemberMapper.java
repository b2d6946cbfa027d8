/*
 * Stores each VoipMeetingMember whole as JSON in data_, with meeting and user id copied into the
 * two key columns. fromCursor reads the JSON back and then restores the keys.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * Row mapping of conference_member_, one row per member of a meeting.
 */
public class ConferenceMemberMapper {

    public static ContentValues toValues(VoipMeetingMember member) {
        ContentValues values = new ContentValues();
        values.put("meeting_id_", member.mMeetingId);
        values.put("user_id_", member.mUserId);
        values.put("data_", JsonUtil.toJson(member));
        return values;
    }

    public static VoipMeetingMember fromCursor(Cursor cursor) {
        VoipMeetingMember member = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("data_")), VoipMeetingMember.class);
        if (member == null) {
            member = new VoipMeetingMember();
        }
        // The key columns overwrite whatever the JSON held, so the member returned always matches
        // the (meeting_id_, user_id_) key its row was selected by, even when data_ gave nothing.
        member.mMeetingId = cursor.getString(cursor.getColumnIndex("meeting_id_"));
        member.mUserId = cursor.getString(cursor.getColumnIndex("user_id_"));
        return member;
    }
}
