/*
 * Tracks unread bing entries in the unread_bing_ table, where each row pairs a bing id with a
 * message id and a state; the class is exposed as one shared instance. A bing message marked
 * unread uses its own id for both columns, so removeUnreadById removes exactly the row that
 * markUnread adds. insertUnread and removeUnreadByMsgId handle rows whose two ids differ. Counting
 * considers only rows whose bing id still exists in the bing_message message table.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.model.bing.BingChoice;
import com.selnotro.atwork.infrastructure.model.bing.BingMessageState;
import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.UnreadBingTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UnreadBingStore extends BaseDao {

    private static UnreadBingStore instance = new UnreadBingStore();

    public static UnreadBingStore getInstance() {
        return instance;
    }


    /**
     * Marks every id unread in one transaction. An exception returns false without
     * setTransactionSuccessful, and endTransaction runs in finally.
     */
    public boolean markAllUnread(List<String> bingMessageIds) {
        DatabaseWrapper databaseWrapper = getWritableDatabase();
        try {
            databaseWrapper.beginTransaction();
            for(String msgId : bingMessageIds) {
                markUnread(msgId);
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

    public boolean markUnread(String bingMessageId) {
        return insertUnread(bingMessageId, bingMessageId, BingMessageState.UNREAD);
    }

    public boolean insertUnread(String bingId, String unreadMsgId, BingMessageState bingMessageState) {
        // createValues takes unreadMsgId first and bingId second. CONFLICT_IGNORE keeps an
        // existing row that clashes on a unique key instead of replacing it, so marking the same
        // pair again does not reset its state.
        return -1 != getWritableDatabase().insertWithOnConflict("unread_bing_", null, UnreadBingTable.createValues(unreadMsgId, bingId, bingMessageState.intValue()), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int getUnreadCount() {
        String tableName = AbstractMessage.messageTableName("bing_message");
        // The message table is ensured before the subquery reads from it.
        BaseMessageStore.getInstance().ensureMessageTable("bing_message");

        // Counts unread rows whose bing_id_ appears as a msg_id_ in the message table. For
        // example, with 4 unread rows of which 1 points at a message no longer stored, the count
        // is 3.
        String sql = "select count(*) as count from unread_bing_" +
                " where bing_id_ in ( select msg_id_ from " + tableName + ")";

        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[0]);
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * All rows for bingId are mapped to BingChoice; the list is empty when there are none.
     */
    public List<BingChoice> getUnreadByBingId(String bingId) {
        List<BingChoice> bingChoices = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from unread_bing_ where bing_id_= ?";
            cursor = getReadableDatabase().rawQuery(sql, new String[]{bingId});
            while (cursor.moveToNext()) {
                BingChoice bingChoice = UnreadBingTable.fromCursor(cursor);
                bingChoices.add(bingChoice);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return bingChoices;
    }

    public boolean removeUnreadByBingId(String bingId) {
        // True when at least one row for the bing id was removed.
        return 0 != getWritableDatabase().delete("unread_bing_", "bing_id_ = ?", new String[]{bingId});
    }

    public boolean removeUnreadById(String bingMsgId) {
        return removeUnreadByMsgId(bingMsgId, bingMsgId);
    }

    public boolean removeUnreadByMsgId(String bingMsgId, String unreadBingId) {
        return 0 != getWritableDatabase().delete("unread_bing_", "bing_id_ = ? and msg_id_ = ?", new String[]{bingMsgId, unreadBingId});
    }

    /**
     * Deletes one row per id inside a single transaction. Ids with no matching row delete nothing
     * and do not turn the result false; false is returned only when an exception is caught.
     */
    public boolean removeUnreadBatch(String bingId, Set<String> mockMessageIds) {
        DatabaseWrapper databaseWrapper = getWritableDatabase();
        try {
            databaseWrapper.beginTransaction();
            for(String mockMessageId : mockMessageIds) {
                removeUnreadByMsgId(bingId, mockMessageId);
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
}
