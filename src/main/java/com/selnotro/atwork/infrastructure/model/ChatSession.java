package com.selnotro.atwork.infrastructure.model;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.DiscussionMeetingPost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the session list: who the chat is with (identifier, type, domain, org), what it shows
 * (name, last message, draft) and its unread messages. Sessions sort with the ones set on top
 * first, then the newest first.
 */
public class ChatSession implements Serializable, Comparable<ChatSession> {

    /**
     * Where tapping the session leads.
     */
    public enum EntryType {
        To_Chat_Detail,
        To_URL,
        To_K9Email,
        To_ORG_APPLYING
    }

    /**
     * Mark shown before the last message text.
     */
    public enum SessionShowType {
        Text,
        At,
        Audio,
        Emergency,
        RedEnvelope
    }

    /**
     * How unread messages are shown: as a number, a red dot or an icon.
     */
    public enum SessionNewMessageType {
        Number,
        RedDot,
        Icon
    }

    public String identifier;

    public SessionType type;

    public String mDomainId;

    public String orgId;

    public String name;

    public String avatar;

    public String lastMessageId;

    public String lastMessageText;

    public long lastTimestamp;

    public MessageStatus lastMessageStatus;

    public SessionShowType lastMessageShowType = SessionShowType.Text;

    public String draft;

    /**
     * 1 when the session is set on top.
     */
    public int top;

    /**
     * The chat of this session is open on screen.
     */
    public boolean visible;

    public EntryType entryType = EntryType.To_Chat_Detail;

    /**
     * What the entry type needs, such as the url of To_URL.
     */
    public String entryValue;

    public SessionNewMessageType newMessageType = SessionNewMessageType.Number;

    /**
     * Image shown as the unread mark when newMessageType is Icon.
     */
    public String newMessageContent;

    public List<String> unreadIds = new ArrayList<>();

    public boolean isTop() {
        return 1 == top;
    }

    public int getUnreadCount() {
        return null == unreadIds ? 0 : unreadIds.size();
    }

    public void setUnreadIds(List<String> unreadIds) {
        this.unreadIds = null == unreadIds ? new ArrayList<String>() : new ArrayList<>(unreadIds);
    }

    public boolean isGroupSession() {
        return SessionType.Discussion == type;
    }

    /**
     * The session that collects the meeting notices of discussions.
     */
    public boolean isMeeting() {
        return DiscussionMeetingPost.FROM.equals(identifier);
    }

    @Override
    public int compareTo(@NonNull ChatSession another) {
        if (isTop() != another.isTop()) {
            return isTop() ? -1 : 1;
        }
        return Long.compare(another.lastTimestamp, lastTimestamp);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatSession)) {
            return false;
        }
        return null != identifier && identifier.equals(((ChatSession) o).identifier);
    }

    @Override
    public int hashCode() {
        return null == identifier ? 0 : identifier.hashCode();
    }
}
