/*
 * Reads a meeting notice from a message map and writes it back. fromMap fills the common fields,
 * then the base body, then the meeting keys from the body map. createPayload adds the same keys to
 * the payload built by the parent class. The meeting type is held as a
 * DiscussionPostBase.MessageType and sent by its constant name, and both the preview and the
 * content text come from the title.
 */
package com.selnotro.atwork.infrastructure.model.meeting;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;

import com.selnotro.atwork.infrastructure.newmessage.post.discussion.DiscussionPostBase;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Notice of a meeting (body_type MEETING_NOTICE). Body keys: meeting_id, meeting_type (UMEETING, QSY,
 * ZOOM), title, content and url.
 */
public class MeetingNoticeMessage extends ChatPostMessage {

    @Expose
    public String mMeetingId;

    @Expose
    public DiscussionPostBase.MessageType mMeetingType;

    @Expose
    public String mTitle;

    @Expose
    public String mContent;

    @Expose
    public String mUrl;

    public static MeetingNoticeMessage fromMap(Map<String, Object> map) {
        MeetingNoticeMessage message = new MeetingNoticeMessage();
        message.parseCommon(map);
        // Unchecked cast, which relies on the body being a map with string keys. A message without
        // a body gives null here: parseBaseBody still receives it, and every meeting field stays
        // null.
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        if (null != body) {
            message.mMeetingId = getString(body, "meeting_id");
            message.mMeetingType = getEnum(body, "meeting_type", DiscussionPostBase.MessageType.class, null);
            message.mTitle = getString(body, "title");
            message.mContent = getString(body, "content");
            message.mUrl = getString(body, "url");
        }
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "meeting_id", mMeetingId);
        // Sent as the constant's name, for example "ZOOM". With no type set, null is handed to
        // putIfNotNull.
        putIfNotNull(body, "meeting_type", null == mMeetingType ? null : mMeetingType.name());
        putIfNotNull(body, "title", mTitle);
        putIfNotNull(body, "content", mContent);
        putIfNotNull(body, "url", mUrl);
        return body;
    }

    /**
     * A notice a user sent shows as a chat bubble; one the meeting service sent shows as a card.
     */
    public boolean isChatStyle() {
        return ChatType.User == mFromType;
    }

    @Override
    public MessageType getType() {
        return MessageType.MEETING_NOTICE;
    }

    @Override
    public String getPreviewText() {
        // For example, the title "Weekly review" gives "[Meeting] Weekly review". A null title
        // gives just "[Meeting]", with no trailing space.
        return "[Meeting]" + (null == mTitle ? "" : " " + mTitle);
    }

    @Override
    public String getContentText() {
        // The content text is the title alone; mContent and mUrl play no part in it.
        return mTitle;
    }
}
