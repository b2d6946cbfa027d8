/*
 * Maps DiscussionMember objects to discussion_member_ rows and back, one column per field with no
 * JSON blob. Only these six fields are stored; any other field of a member comes back at its
 * default.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;

/**
 * Row mapping of discussion_member_, one row per member of a discussion.
 */
public class DiscussionMemberMapper {

    /**
     * discussionId and mUserId form the primary key, so both must be set for the row to be
     * addressed.
     */
    public static ContentValues createValues(DiscussionMember member) {
        ContentValues values = new ContentValues();
        values.put("discussion_id_", member.discussionId);
        values.put("user_id_", member.mUserId);
        values.put("domain_id_", member.mDomainId);
        // joinTime is kept as text, matching the join_time_ column type, and is read back
        // unchanged.
        values.put("join_time_", member.joinTime);
        values.put("name_", member.mName);
        values.put("avatar_", member.mAvatar);
        return values;
    }

    public static DiscussionMember fromCursor(Cursor cursor) {
        DiscussionMember member = new DiscussionMember();
        member.discussionId = cursor.getString(cursor.getColumnIndex("discussion_id_"));
        member.mUserId = cursor.getString(cursor.getColumnIndex("user_id_"));
        member.mDomainId = cursor.getString(cursor.getColumnIndex("domain_id_"));
        member.joinTime = cursor.getString(cursor.getColumnIndex("join_time_"));
        member.mName = cursor.getString(cursor.getColumnIndex("name_"));
        member.mAvatar = cursor.getString(cursor.getColumnIndex("avatar_"));
        return member;
    }
}
