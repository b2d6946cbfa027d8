/*
 * Keeps the chat list's sessions in chat_session_ and each session's unread message ids in
 * unread_message_. Writes go through toValues, and reads go through querySessions and fromCursor,
 * which mirror it column by column: enums are stored by name and the visible flag as 1 or 0. Every
 * read fills the session's unread ids through UnreadMessageDao, while saves, deletes and markRead
 * rewrite or remove those rows directly by session_id_. clearMessages also calls BaseMessageStore
 * to drop the messages themselves and, when asked, their local image and voice files.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.BaseDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat sessions (conversations) of the chat list, in chat_session_, keyed by identifier. A
 * session's unread message ids are kept in unread_message_ (see UnreadMessageDao).
 */
public class ChatSessionDao extends BaseDao {

    /**
     * The single instance is built when the class loads; the private constructor keeps any other
     * from being made.
     */
    private static final ChatSessionDao instance = new ChatSessionDao();

    private ChatSessionDao() {
    }

    public static ChatSessionDao getInstance() {
        return instance;
    }

    /**
     * Stores the session, replacing the stored one, together with its unread message ids.
     */
    public boolean saveSession(ChatSession session) {
        DatabaseWrapper db = getWritableDatabase();
        try {
            // The session replace, the unread delete and the unread inserts share one transaction,
            // so the session row and its unread ids are written together.
            db.beginTransaction();
            db.insertWithOnConflict("chat_session_", null, toValues(session), SQLiteDatabase.CONFLICT_REPLACE);
            // The old unread ids are dropped before the new ones go in, so afterwards the stored
            // set equals session.unreadIds; a null or empty list leaves the session with no unread
            // ids.
            db.delete("unread_message_", "session_id_ = ?", new String[]{session.identifier});
            if (null != session.unreadIds) {
                for (String msgId : session.unreadIds) {
                    ContentValues values = new ContentValues();
                    values.put("session_id_", session.identifier);
                    values.put("msg_id_", msgId);
                    // Each unread row also carries the session's org, which UnreadMessageDao
                    // counts and clears by.
                    values.put("org_code_", session.orgId);
                    db.insertWithOnConflict("unread_message_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // This is reached only when every write went through; on an exception the catch
            // returns false and the finally ends the transaction without this mark.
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
     * Every stored session, hidden ones included, in the chat list's order (top first, then the
     * latest message first).
     */
    public List<ChatSession> queryAllSessions() {
        List<ChatSession> sessions = querySessions("select * from chat_session_", new String[0]);
        // The SQL has no order by, so the order comes from ChatSession's own comparison, applied
        // here in memory.
        Collections.sort(sessions);
        return sessions;
    }

    public boolean hasChatSession(String identifier) {
        // This builds full sessions, unread ids included, only to test whether any row matched.
        return !querySessions("select * from chat_session_ where identifier_ = ?", new String[]{identifier}).isEmpty();
    }

    /**
     * The first session that opens the given entry, or null.
     */
    public ChatSession queryByEntryType(ChatSession.EntryType entryType) {
        // The entry type is matched by enum name, as toValues writes it; with no order by, the SQL
        // does not fix which of several matching rows comes first.
        List<ChatSession> sessions = querySessions("select * from chat_session_ where entry_type_ = ?", new String[]{entryType.name()});
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    /**
     * True when the session's row was deleted.
     */
    public boolean deleteSession(ChatSession session) {
        // The unread rows go first; the result counts only chat_session_ rows, so a session that
        // has unread ids but no row gives false.
        getWritableDatabase().delete("unread_message_", "session_id_ = ?", new String[]{session.identifier});
        return 0 != getWritableDatabase().delete("chat_session_", "identifier_ = ?", new String[]{session.identifier});
    }

    /**
     * Deletes the sessions in one transaction; false when that fails.
     */
    public boolean removeSessions(List<String> identifiers) {
        DatabaseWrapper db = getWritableDatabase();
        try {
            db.beginTransaction();
            // An identifier with no stored rows deletes nothing and is not a failure; an empty
            // list commits an empty transaction and returns true.
            for (String identifier : identifiers) {
                db.delete("unread_message_", "session_id_ = ?", new String[]{identifier});
                db.delete("chat_session_", "identifier_ = ?", new String[]{identifier});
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
     * Deletes every message of the session and its unread ids; with deleteFiles the images and
     * voice files of those messages go as well.
     */
    public boolean clearMessages(String sessionId, boolean deleteFiles) {
        if (deleteFiles) {
            // Files are removed before the messages, since this list is read from BaseMessageStore
            // and would be gone after clearMessages below.
            List<? extends PostMessage> messages = BaseMessageStore.getInstance().queryAllMessages(BaseApplication.appContext, sessionId, null);
            for (PostMessage message : messages) {
                deleteMessageFiles(message);
            }
        }
        // The count of deleted unread rows is ignored; the result is only what BaseMessageStore
        // reports.
        getWritableDatabase().delete("unread_message_", "session_id_ = ?", new String[]{sessionId});
        return BaseMessageStore.getInstance().clearMessages(sessionId);
    }

    /**
     * Clears the session's unread message ids.
     */
    public boolean markRead(String identifier) {
        // Always true, whether or not the session had unread ids or exists.
        getWritableDatabase().delete("unread_message_", "session_id_ = ?", new String[]{identifier});
        return true;
    }

    /**
     * Hides the session from the chat list. True when the session is stored.
     */
    public boolean hide(String identifier) {
        ContentValues values = new ContentValues();
        // The row is kept with visible_ 0, so queryAllSessions still returns it with visible
        // false; saving the session with visible true writes 1 again.
        values.put("visible_", 0);
        return 0 != getWritableDatabase().update("chat_session_", values, "identifier_ = ?", new String[]{identifier});
    }

    /**
     * Sets the session on top of the chat list, or takes it off. True when the session is stored.
     */
    public boolean toggle(String identifier) {
        // 1 - top_ flips 0 and 1: a session with top_ 0 gets 1, and one with 1 gets 0. execSQL
        // gives no row count, so the result comes from a second lookup.
        getWritableDatabase().execSQL("update chat_session_ set top_ = 1 - top_ where identifier_ = ?", new Object[]{identifier});
        return hasChatSession(identifier);
    }

    /**
     * Only image and voice messages own local files: the image's thumbnail and original, the
     * voice's AMR file.
     */
    private static void deleteMessageFiles(PostMessage message) {
        if (message instanceof ImageChatMessage) {
            // Both paths come from deliveryId alone, so the message must still be loaded to find
            // its files.
            FileUtils.deleteFile(FileBytesStore.getThumbnailPath(BaseApplication.appContext, message.deliveryId));
            FileUtils.deleteFile(FileBytesStore.getOriginalPath(BaseApplication.appContext, message.deliveryId));
        } else if (message instanceof VoiceMessage) {
            FileUtils.deleteFile(VoiceMessage.getAmrPath(BaseApplication.appContext, message.deliveryId));
        }
    }

    private List<ChatSession> querySessions(String sql, String[] args) {
        List<ChatSession> sessions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                ChatSession session = fromCursor(cursor);
                // One more query is run per row to read that session's unread ids from
                // unread_message_.
                session.setUnreadIds(UnreadMessageDao.getInstance().getUnreadMessageIds(session.identifier));
                sessions.add(session);
            }
        } finally {
            // The cursor is closed even when the query or fromCursor throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        return sessions;
    }

    private static ContentValues toValues(ChatSession session) {
        ContentValues values = new ContentValues();
        values.put("identifier_", session.identifier);
        // Enums are stored by name() and read back with valueOf in fromCursor, so a stored name
        // that no longer matches a constant makes that read throw.
        values.put("type_", null == session.type ? null : session.type.name());
        values.put("domain_id_", session.mDomainId);
        values.put("org_id_", session.orgId);
        values.put("name_", session.name);
        values.put("avatar_", session.avatar);
        values.put("last_message_id_", session.lastMessageId);
        values.put("last_message_text_", session.lastMessageText);
        values.put("last_timestamp_", session.lastTimestamp);
        // With no status the column is left out of the values; because CONFLICT_REPLACE replaces
        // the whole row, a re-saved session gets the column's default rather than its old status.
        if (null != session.lastMessageStatus) {
            values.put("last_message_status_", session.lastMessageStatus.intValue());
        }
        values.put("last_message_show_type_", null == session.lastMessageShowType ? null : session.lastMessageShowType.name());
        values.put("draft_", session.draft);
        values.put("top_", session.top);
        // Stored as 1 or 0; fromCursor treats only 1 as visible.
        values.put("visible_", session.visible ? 1 : 0);
        values.put("entry_type_", null == session.entryType ? null : session.entryType.name());
        values.put("entry_value_", session.entryValue);
        values.put("new_message_type_", null == session.newMessageType ? null : session.newMessageType.name());
        values.put("new_message_content_", session.newMessageContent);
        return values;
    }

    private static ChatSession fromCursor(Cursor cursor) {
        ChatSession session = new ChatSession();
        session.identifier = cursor.getString(cursor.getColumnIndex("identifier_"));
        String type = cursor.getString(cursor.getColumnIndex("type_"));
        // A null column leaves type null; an unknown name makes valueOf throw, and since
        // querySessions catches nothing, the whole query fails.
        session.type = null == type ? null : SessionType.valueOf(type);
        session.mDomainId = cursor.getString(cursor.getColumnIndex("domain_id_"));
        session.orgId = cursor.getString(cursor.getColumnIndex("org_id_"));
        session.name = cursor.getString(cursor.getColumnIndex("name_"));
        session.avatar = cursor.getString(cursor.getColumnIndex("avatar_"));
        session.lastMessageId = cursor.getString(cursor.getColumnIndex("last_message_id_"));
        session.lastMessageText = cursor.getString(cursor.getColumnIndex("last_message_text_"));
        session.lastTimestamp = cursor.getLong(cursor.getColumnIndex("last_timestamp_"));
        int statusIndex = cursor.getColumnIndex("last_message_status_");
        // isNull is checked first so that a missing status stays null instead of being read as an
        // int.
        if (!cursor.isNull(statusIndex)) {
            session.lastMessageStatus = MessageStatus.fromIntValue(cursor.getInt(statusIndex));
        }
        String showType = cursor.getString(cursor.getColumnIndex("last_message_show_type_"));
        if (null != showType) {
            session.lastMessageShowType = ChatSession.SessionShowType.valueOf(showType);
        }
        session.draft = cursor.getString(cursor.getColumnIndex("draft_"));
        session.top = cursor.getInt(cursor.getColumnIndex("top_"));
        session.visible = 1 == cursor.getInt(cursor.getColumnIndex("visible_"));
        String entryType = cursor.getString(cursor.getColumnIndex("entry_type_"));
        if (null != entryType) {
            session.entryType = ChatSession.EntryType.valueOf(entryType);
        }
        session.entryValue = cursor.getString(cursor.getColumnIndex("entry_value_"));
        String newMessageType = cursor.getString(cursor.getColumnIndex("new_message_type_"));
        if (null != newMessageType) {
            session.newMessageType = ChatSession.SessionNewMessageType.valueOf(newMessageType);
        }
        session.newMessageContent = cursor.getString(cursor.getColumnIndex("new_message_content_"));
        return session;
    }
}
