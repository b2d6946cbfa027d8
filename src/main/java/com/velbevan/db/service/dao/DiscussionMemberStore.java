/*
 * Keeps discussion members in the discussion_member_ table, exposed as one shared instance behind
 * a private constructor. Members are loaded by discussion id and upserted in one transaction. They
 * are removed either for a whole discussion or for one user within it.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.BaseDao;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.account.DiscussionMemberMapper;

import java.util.ArrayList;
import java.util.List;

public class DiscussionMemberStore extends BaseDao {

    private static DiscussionMemberStore instance = new DiscussionMemberStore();

    private DiscussionMemberStore() {
    }

    public static DiscussionMemberStore getInstance() {
        return instance;
    }

    public List<DiscussionMember> getMembers(String discussionId) {
        List<DiscussionMember> members = new ArrayList<>();
        // Every row for discussionId is mapped by DiscussionMemberMapper; the list is empty when
        // there are none.
        Cursor cursor = getWritableDatabase().rawQuery("select * from discussion_member_ where discussion_id_ = ?",
                new String[]{discussionId});
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    DiscussionMember member = DiscussionMemberMapper.fromCursor(cursor);
                    members.add(member);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return members;
    }

    /**
     * All members are written in one transaction with CONFLICT_REPLACE, so an existing row
     * clashing on a unique key is replaced. An exception returns false, and endTransaction runs in
     * finally.
     */
    public boolean saveMembers(List<DiscussionMember> members) {
        DatabaseWrapper databaseWrapper = getWritableDatabase();
        try {
            databaseWrapper.beginTransaction();

            for (DiscussionMember discussionMember: members) {
                ContentValues values = DiscussionMemberMapper.createValues(discussionMember);
                getWritableDatabase().insertWithOnConflict("discussion_member_", null,values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            databaseWrapper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            databaseWrapper.endTransaction();
        }
        return true;
    }

    public boolean deleteMembers(String discussionId) {
        // True only when at least one row was deleted, so a discussion with no stored members
        // gives false.
        return 0 != getWritableDatabase().delete("discussion_member_", "discussion_id_ = ?", new String[]{discussionId});
    }


    public boolean deleteMember(String discussionId, String userId) {
        // Deletes only that user's rows in that discussion and gives false when no row matched.
        return 0 != getWritableDatabase().delete("discussion_member_", "discussion_id_ = ? and user_id_ = ?", new String[]{discussionId, userId});
    }
}
