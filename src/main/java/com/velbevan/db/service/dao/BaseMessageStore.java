package com.velbevan.db.service.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;
import com.selnotro.db.AtworkDatabaseHelper;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.ReplyMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Messages, one table per conversation: a chat's table is named after the session it belongs to
 * (the other user, or the discussion), the bing tables after "bing_message" and "bing_reply". A
 * table is created the first time a message is written to it; reading a table that does not exist
 * yet gives no messages.
 */
public class BaseMessageStore extends BaseDao {

    /**
     * How many messages queryLatestMessages reads.
     */
    private static final int LATEST_MESSAGE_COUNT = 20;

    private static final BaseMessageStore instance = new BaseMessageStore();

    protected BaseMessageStore() {
    }

    public static BaseMessageStore getInstance() {
        return instance;
    }

    /**
     * The session a chat message is stored under: the sender for a message someone sent me, else
     * the receiver (the other user or the discussion).
     */
    static String sessionOf(PostMessage message) {
        return UserInfoResolver.resolveChatUser(message).mUserId;
    }

    public void ensureMessageTable(String tableSuffix) {
        getWritableDatabase().execSQL(AtworkDatabaseHelper.messageTableSql(AbstractMessage.messageTableName(tableSuffix)));
    }

    private boolean messageTableExists(String tableSuffix) {
        return tableExists(AbstractMessage.messageTableName(tableSuffix));
    }

    /**
     * Stores a chat message in its session's table, replacing a stored one with the same id.
     */
    public boolean insertMessage(Context context, PostMessage message) {
        return insertMessage(context, sessionOf(message), message);
    }

    public boolean insertMessage(Context context, String tableSuffix, PostMessage message) {
        ensureMessageTable(tableSuffix);
        long rowId = getWritableDatabase().insertWithOnConflict(AbstractMessage.messageTableName(tableSuffix), null,
                ReplyMapper.createValues(message), SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != rowId;
    }

    /**
     * Marks the messages the event names as withdrawn (status UnDo).
     */
    public boolean handleUndoMessage(String tableSuffix, EventPost undoPost) {
        ensureMessageTable(tableSuffix);
        DatabaseWrapper db = getWritableDatabase();
        String sql = "update " + AbstractMessage.messageTableName(tableSuffix) + " set status_ = ? where msg_id_ = ?";
        try {
            db.beginTransaction();
            for (String msgId : undoPost.mEnvIds) {
                db.execSQL(sql, new Object[]{MessageStatus.UnDo.intValue(), msgId});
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
     * Applies a withdraw or remove event to the stored messages of its session: a Remove deletes
     * them, the other events mark them withdrawn.
     */
    public void saveEventPost(EventPost eventPost) {
        String session = sessionOf(eventPost);
        if (PostMessage2.PostAction.Remove == eventPost.getActionType()) {
            Map<String, List<String>> ids = Collections.singletonMap(session, eventPost.mEnvIds);
            deleteMessages(ids);
        } else {
            handleUndoMessage(session, eventPost);
        }
    }

    /**
     * All messages of the table, oldest first; a null orgId means every org.
     */
    public List<? extends PostMessage> queryAllMessages(Context context, String tableSuffix, String orgId) {
        if (null == orgId) {
            return query(context, tableSuffix, "select * from " + AbstractMessage.messageTableName(tableSuffix)
                    + " order by delivery_time_", new String[0]);
        }
        return query(context, tableSuffix, "select * from " + AbstractMessage.messageTableName(tableSuffix)
                + " where org_id_ = ? order by delivery_time_", new String[]{orgId});
    }

    /**
     * The messages sent by or to the given id, oldest first.
     */
    public List<PostMessage> queryMessages(Context context, String tableSuffix, String participantId) {
        return query(context, tableSuffix, "select * from " + AbstractMessage.messageTableName(tableSuffix)
                + " where from_ = ? or to_ = ? order by delivery_time_", new String[]{participantId, participantId});
    }

    /**
     * The messages sent by the given id, oldest first.
     */
    public List<PostMessage> queryMessagesById(Context context, String tableSuffix, String fromId) {
        return query(context, tableSuffix, "select * from " + AbstractMessage.messageTableName(tableSuffix)
                + " where from_ = ? order by delivery_time_", new String[]{fromId});
    }

    public List<PostMessage> queryMessagesByTime(Context context, String sessionId, long time, int number) {
        return queryMessagesByTime(context, sessionId, time, number, true);
    }

    /**
     * At most number messages of the session, oldest first: with findUp those right before time,
     * else those right after it.
     */
    public List<PostMessage> queryMessagesByTime(Context context, String sessionId, long time, int number, boolean findUp) {
        String table = AbstractMessage.messageTableName(sessionId);
        List<PostMessage> messages;
        if (findUp) {
            messages = query(context, sessionId, "select * from " + table
                    + " where delivery_time_ < ? order by delivery_time_ desc limit " + number, new String[]{String.valueOf(time)});
            Collections.reverse(messages);
        } else {
            messages = query(context, sessionId, "select * from " + table
                    + " where delivery_time_ > ? order by delivery_time_ limit " + number, new String[]{String.valueOf(time)});
        }
        return messages;
    }

    /**
     * The newest messages of the session, newest first.
     */
    public List<PostMessage> queryLatestMessages(Context context, String sessionId) {
        return query(context, sessionId, "select * from " + AbstractMessage.messageTableName(sessionId)
                + " order by delivery_time_ desc limit " + LATEST_MESSAGE_COUNT, new String[0]);
    }

    /**
     * The messages of the session whose text contains the keyword, newest first; withdrawn and
     * hidden ones are left out.
     */
    public List<PostMessage> queryMessagesByIdentifier(Context context, String sessionId, String keyword) {
        return query(context, sessionId, "select * from " + AbstractMessage.messageTableName(sessionId)
                + " where searchable_text_ like ? and status_ not in (" + MessageStatus.UnDo.intValue() + ", "
                + MessageStatus.Hide.intValue() + ") order by delivery_time_ desc", new String[]{"%" + keyword + "%"});
    }

    /**
     * The stored message of the session with this id, or null.
     */
    public PostMessage queryMessage(Context context, String sessionId, String msgId) {
        List<PostMessage> messages = query(context, sessionId, "select * from " + AbstractMessage.messageTableName(sessionId)
                + " where msg_id_ = ?", new String[]{msgId});
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * True when the message's row was deleted.
     */
    public boolean removeMessage(PostMessage message) {
        String session = sessionOf(message);
        if (!messageTableExists(session)) {
            return false;
        }
        return 0 != getWritableDatabase().delete(AbstractMessage.messageTableName(session), "msg_id_ = ?", new String[]{message.deliveryId});
    }

    /**
     * Deletes the messages from their sessions in one transaction; false when that fails.
     */
    public boolean deleteMessages(List<PostMessage> messages) {
        DatabaseWrapper db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (PostMessage message : messages) {
                removeMessage(message);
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
     * Deletes, per session id, the messages with the given ids in one transaction.
     */
    public boolean deleteMessages(Map<String, List<String>> messageIdsBySession) {
        DatabaseWrapper db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (Map.Entry<String, List<String>> entry : messageIdsBySession.entrySet()) {
                if (!messageTableExists(entry.getKey())) {
                    continue;
                }
                String table = AbstractMessage.messageTableName(entry.getKey());
                for (String msgId : entry.getValue()) {
                    db.delete(table, "msg_id_ = ?", new String[]{msgId});
                }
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
     * Deletes every message of the session. True when the table is empty afterwards.
     */
    public boolean clearMessages(String sessionId) {
        if (!messageTableExists(sessionId)) {
            return true;
        }
        getWritableDatabase().execSQL("delete from " + AbstractMessage.messageTableName(sessionId));
        return true;
    }

    /**
     * Rows that cannot be read back are skipped.
     */
    private List<PostMessage> query(Context context, String tableSuffix, String sql, String[] args) {
        List<PostMessage> messages = new ArrayList<>();
        if (!messageTableExists(tableSuffix)) {
            return messages;
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                PostMessage message = ReplyMapper.fromCursor(context, cursor);
                if (null != message) {
                    messages.add(message);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return messages;
    }
}
