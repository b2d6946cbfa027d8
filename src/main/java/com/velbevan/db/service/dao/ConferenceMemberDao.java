/*
 * Persists voice meeting participants in conference_member_ and loads them back by meeting id.
 * MeetingRecordDao calls this class to save and attach participant lists alongside meeting rows.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.ConferenceMemberMapper;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.db.DatabaseWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConferenceMemberDao extends BaseDao {

    private static final String TAG = ConferenceMemberDao.class.getSimpleName();

    private static ConferenceMemberDao INSTANCE = new ConferenceMemberDao();

    public static ConferenceMemberDao getInstance() {
        return INSTANCE;
    }


    /**
     * The inserts run inside one transaction. An exception returns false, and the finally block
     * always ends the transaction. An empty list commits nothing and returns true.
     */
    public boolean saveMembers(List<VoipMeetingMember> members) {

        DatabaseWrapper db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (VoipMeetingMember member : members) {

                // REPLACE lets a meeting be saved again without conflict errors on members that
                // are already stored.
                getWritableDatabase().insertWithOnConflict("conference_member_",
                        null, ConferenceMemberMapper.toValues(member), SQLiteDatabase.CONFLICT_REPLACE);


            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Returns a CopyOnWriteArrayList, which is empty when the meeting has no members or the cursor
     * is null. That list type is what MeetingRecordDao assigns to mParticipantList.
     */
    public CopyOnWriteArrayList<VoipMeetingMember> queryMembers(String meetingId) {
        CopyOnWriteArrayList<VoipMeetingMember> members = new CopyOnWriteArrayList<>();

        Cursor cursor = getWritableDatabase().rawQuery("select * from conference_member_ where meeting_id_ = ?", new String[]{meetingId});
        try {
            while (cursor != null && cursor.moveToNext()) {
                VoipMeetingMember member = ConferenceMemberMapper.fromCursor(cursor);
                members.add(member);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;

    }
}
