/*
 * Stores voice meeting records in meeting_record_ and pairs each record with its participants
 * through ConferenceMemberDao. Saving writes the meeting row first and the members second. Every
 * read rebuilds mParticipantList from conference_member_ by meeting id.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.MeetingRecordMapper;
import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeetingRecordDao extends BaseDao {
	private static final String TAG = MeetingRecordDao.class.getSimpleName();
	private static MeetingRecordDao INSTANCE = new MeetingRecordDao();

	public static MeetingRecordDao getInstance() {
		return INSTANCE;
	}

	public boolean saveMeetingRecord(final VoipMeetingGroup group) {

		// Members are saved only after the meeting row was written; if that insert returns -1, the
		// method returns false without touching members.
		boolean result = false;
		long res = getWritableDatabase().insertWithOnConflict("meeting_record_",
				null, MeetingRecordMapper.toValues(group), SQLiteDatabase.CONFLICT_REPLACE);
		if(!(-1 == res)){
			result = true;
		}

		if(result){

			// The overall result becomes the member save's result, so a failed member transaction
			// returns false even though the meeting row stays written.
			result = ConferenceMemberDao.getInstance().saveMembers(group.mParticipantList);
		}


		return result;
	}

	/**
	 * Returns null when no row has this meetingId. If several rows match, the loop leaves the last
	 * one in group.
	 */
	@Nullable
	public VoipMeetingGroup queryMeetingRecord(String meetingId) {
		VoipMeetingGroup group = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery("select * from meeting_record_ where meeting_id_ = ?", new String[]{meetingId});

			while (cursor.moveToNext()) {
				group = MeetingRecordMapper.fromCursor(cursor);
				group.mParticipantList = ConferenceMemberDao.getInstance().queryMembers(group.mMeetingId);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return group;
	}

	public List<VoipMeetingGroup> queryAllMeetingRecords() {
		List<VoipMeetingGroup> groups = new ArrayList<>();

		// Only enabled records are read. The SQL order by call_time_ is then overridden by the
		// Collections.sort below.
		Cursor cursor = getWritableDatabase().rawQuery("select * from meeting_record_ where enable_=1 order by call_time_ DESC", null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				VoipMeetingGroup group = MeetingRecordMapper.fromCursor(cursor);
				group.mParticipantList = ConferenceMemberDao.getInstance().queryMembers(group.mMeetingId);

				groups.add(group);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The final order comes from VoipMeetingGroup's own natural ordering, not from the SQL
		// clause.
		Collections.sort(groups);

		return groups;
	}

	public boolean updateMeetingStatus(String meetingId, CallResult result, long duration) {

		ContentValues values = new ContentValues();
		// Only status and duration change; the rest of the meeting row is kept. The method returns
		// true when at least one row matched meetingId.
		values.put("status_", result.intValue());
		values.put("duration_", duration);
		int rows = getWritableDatabase().update("meeting_record_", values,
				"meeting_id_=?", new String[]{meetingId});

		return rows > 0;


	}
}
