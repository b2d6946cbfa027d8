/*
 * Persists and queries replies to bing messages in the bing_reply message table, exposed as one
 * shared instance. Writes go through the base insert helper or a transactional batch upsert, and
 * undo posts go to handleUndoMessage. Reads filter by status: the pending and search queries hide
 * UnDo and Hide rows, while the sent-id query keeps only Sended rows. The pending and sent-id
 * reads return an empty list while the message_bing_reply table does not exist.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoPost;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.account.ReplyMapper;

import java.util.ArrayList;
import java.util.List;

public class BingReplyStore extends BaseMessageStore {

    private static final BingReplyStore instance = new BingReplyStore();

    public static BingReplyStore getInstance() {
        return instance;
    }

    public void saveReplyRecord(BingUndoPost bingUndoPost) {
        handleUndoMessage("bing_reply", bingUndoPost);
    }

    /**
     * Returns replies addressed to userId in to_, each mapped by ReplyMapper. A time of -1 turns
     * off the delivery-time filter; any other value keeps rows with delivery_time_ at or below it,
     * so time 1000 keeps a reply delivered at 1000 but not one delivered at 1001.
     */
    public List<? extends PostMessage> getPendingReplies(Context context, String userId, long time) {
        Cursor cursor = null;
        List<PostMessage> results = new ArrayList<>();
        try {
            String tableName = AbstractMessage.messageTableName("bing_reply");
            String sql = "select * from " + tableName + " where to_ = ?" +
                    " and status_ != " + MessageStatus.UnDo.intValue() +
                    " and status_ !=" + MessageStatus.Hide.intValue();

            if (-1 != time) {
                sql += " and delivery_time_ <=" + time;
            }

            // The query runs only when the table exists, so on a fresh database callers get an
            // empty list instead of an SQL error.
            if (tableExists("message_bing_reply")) {
                cursor = getReadableDatabase()
                        .rawQuery(sql,
                                new String[]{userId});
                while (cursor.moveToNext()) {
                    PostMessage bingReply = ReplyMapper.fromCursor(context, cursor);
                    results.add(bingReply);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return results;
    }

    public boolean insertReply(Context context, PostMessage postMessage) {
        return insertMessage(context, "bing_reply", postMessage);
    }

    /**
     * Upserts every reply in one transaction, and CONFLICT_REPLACE replaces rows that clash on a
     * unique key. Any exception returns false before setTransactionSuccessful is reached, and
     * endTransaction runs in finally either way.
     */
    public boolean saveReplies(List<PostMessage> bingReplies) {
        DatabaseWrapper databaseWrapper = getWritableDatabase();

        String tableName = AbstractMessage.messageTableName("bing_reply");
        ensureMessageTable("bing_reply");

        try {
            databaseWrapper.beginTransaction();
            for (PostMessage bingReply: bingReplies) {
                ContentValues values = ReplyMapper.createValues(bingReply);

                getWritableDatabase().insertWithOnConflict(tableName, null,values, SQLiteDatabase.CONFLICT_REPLACE);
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

    /**
     * Collects msg_id_ of Sended replies addressed to orgId, excluding the BingConfirm body type
     * passed as a bound argument. The list is empty when the table does not exist.
     */
    public List<String> getSentMessageIds(String orgId) {
        List<String> messageIds = new ArrayList<>();
        String tableName = AbstractMessage.messageTableName("bing_reply");

        if (tableExists("message_bing_reply")) {
            String sql = "select msg_id_" +
                    " from " + tableName +
                    " where status_ = " + MessageStatus.Sended.intValue() +
                    " and to_ = ? and body_type_ != ?";

            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().rawQuery(sql, new String[]{orgId,
                        MessageBodyType.BingConfirm.stringValue()});
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(cursor.getColumnIndex("msg_id_"));

                    messageIds.add(messageId);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return messageIds;
    }

    public List<PostMessage> getReplies(Context context, String orgId) {
        return BaseMessageStore.getInstance().queryMessagesById(context, "bing_reply", orgId);
    }

    /**
     * Matches the keyword anywhere in searchable_text_ using LIKE with % on both sides, so any %
     * or _ inside the keyword also act as wildcards. Undone and hidden replies are excluded, as
     * are image, file and voice replies.
     */
    public List<PostMessage> searchReplies(Context context,String keyword) {
        List<PostMessage> results = new ArrayList<>();
        String tableName = AbstractMessage.messageTableName("bing_reply");
        String sql = "select * from " + tableName + " where searchable_text_ like ? and status_ not in ( " +
                MessageStatus.UnDo.intValue() + ", " + MessageStatus.Hide.intValue() + ")" +
                " and body_type_  not in ('IMAGE', 'FILE', 'VOICE')";

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql,
                    new String[]{"%" + keyword + "%"});
            while (cursor.moveToNext()) {
                PostMessage postMessage = ReplyMapper.fromCursor(context, cursor);
                // Rows that ReplyMapper maps to null are skipped.
                if (null != postMessage)
                    results.add(postMessage);
            }
        } catch (Exception e) {
            // An exception ends the scan, but replies mapped before it are still returned.
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return results;

    }

}
