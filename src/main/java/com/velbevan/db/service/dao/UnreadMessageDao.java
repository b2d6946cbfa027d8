/*
 * Reads and clears unread_message_ rows by session or by org; each row pairs a message id with its
 * session and org code. Both id lookups share queryIds, which binds one argument and collects the
 * first column.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;

import com.velbevan.db.service.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The unread message ids of the chat sessions (unread_message_), each with the org it came from;
 * ChatSessionDao writes them with the session.
 */
public class UnreadMessageDao extends BaseDao {

    private static final UnreadMessageDao instance = new UnreadMessageDao();

    private UnreadMessageDao() {
    }

    public static UnreadMessageDao getInstance() {
        return instance;
    }

    public List<String> getUnreadMessageIds(String sessionId) {
        return queryIds("select msg_id_ from unread_message_ where session_id_ = ?", sessionId);
    }

    public List<String> getUnreadMessageIdsByOrg(String orgCode) {
        return queryIds("select msg_id_ from unread_message_ where org_code_ = ?", orgCode);
    }

    public int queryUnreadOfOrg(String orgCode) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select count(*) as count from unread_message_ where org_code_ = ?", new String[]{orgCode});
            // count(*) returns one row even when nothing matches, giving 0; the moveToNext check
            // also gives 0 if no row came back. getColumnIndex looks up the alias count.
            return cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("count")) : 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * True when some unread id of the org was removed.
     */
    public boolean deleteAllUnreadMessages(String orgCode) {
        // This clears the rows of every session in the org at once, so sessions loaded afterwards
        // show no unread ids.
        return 0 != getWritableDatabase().delete("unread_message_", "org_code_ = ?", new String[]{orgCode});
    }

    private List<String> queryIds(String sql, String arg) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{arg});
            while (cursor.moveToNext()) {
                // Column 0 is msg_id_, the only column both callers select.
                ids.add(cursor.getString(0));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ids;
    }
}
