/*
 * Maps a VoipMeetingGroup to a meeting_record_ row and back with a private Gson that drops the
 * participant list. fromCursor reads the JSON first and then overwrites meeting id, call time,
 * status and duration from their columns. An update of those columns alone therefore wins over the
 * older copy inside data_.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

/**
 * Row mapping of meeting_record_. The participants live in conference_member_, so the JSON in
 * data_ leaves them out; status and duration have their own columns because a finished call
 * updates them alone. A saved record is enabled (enable_ = 1).
 */
public class MeetingRecordMapper {

    /**
     * The strategy matches a single field, VoipMeetingGroup.mParticipantList, by declaring class
     * and exact name. Renaming that field would put the participants back into data_.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == VoipMeetingGroup.class && "mParticipantList".equals(f.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public static ContentValues toValues(VoipMeetingGroup group) {
        ContentValues values = new ContentValues();
        values.put("meeting_id_", group.mMeetingId);
        values.put("enable_", 1);
        values.put("call_time_", group.mCallTime);
        // A null status leaves status_ out of the values rather than writing NULL, so an update
        // with these values does not touch the stored status.
        if (group.mStatus != null) {
            values.put("status_", group.mStatus.intValue());
        }
        values.put("duration_", group.mDuration);
        values.put("data_", GSON.toJson(group));
        return values;
    }

    public static VoipMeetingGroup fromCursor(Cursor cursor) {
        String data = cursor.getString(cursor.getColumnIndex("data_"));
        // A null data_ or a null parse result gives an empty group, which the column reads below
        // then fill.
        VoipMeetingGroup group = data == null ? null : GSON.fromJson(data, VoipMeetingGroup.class);
        if (group == null) {
            group = new VoipMeetingGroup();
        }
        group.mMeetingId = cursor.getString(cursor.getColumnIndex("meeting_id_"));
        group.mCallTime = cursor.getLong(cursor.getColumnIndex("call_time_"));
        int statusIndex = cursor.getColumnIndex("status_");
        // The null check keeps mStatus as parsed from the JSON when the column is NULL, instead of
        // taking the int that getInt returns for a NULL column.
        if (!cursor.isNull(statusIndex)) {
            group.mStatus = CallResult.valueOf(cursor.getInt(statusIndex));
        }
        group.mDuration = cursor.getLong(cursor.getColumnIndex("duration_"));
        return group;
    }
}
