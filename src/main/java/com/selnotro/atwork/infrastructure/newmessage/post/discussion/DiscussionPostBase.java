/*
 * Meeting notices parse their fields after NotifyPost.parseFromMap has read the common part, and
 * createPayload writes the same keys back on top of the base payload. Both enums are read with a
 * null default, so a missing or unlisted meeting_type or operation leaves the field null and the
 * key is then left out on write.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.discussion;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.NotifyPost;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Notice about a meeting set up for a discussion. Body keys: meeting_id, meeting_type (UMEETING,
 * QSY, ZOOM), operation (CREATE, UPDATE, CANCEL), operator_id, url, host_password and
 * attendee_password.
 */
public class DiscussionPostBase extends NotifyPost {

    /**
     * Meeting service the meeting runs on.
     */
    public enum MessageType {
        UMEETING,
        QSY,
        ZOOM
    }

    public enum OperationType {
        CREATE,
        UPDATE,
        CANCEL
    }

    @Expose
    public String mMeetingId;

    @Expose
    public MessageType mType;

    @Expose
    public OperationType mOperation;

    @Expose
    public String mOperatorId;

    @Expose
    public String mUrl;

    @Expose
    public String mHostPassword;

    @Expose
    public String mAttendeePassword;

    @Override
    public void parseFromMap(Map<String, Object> map) {
        super.parseFromMap(map);
        // body is not checked for null here; it goes to the getters as it is.
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        mMeetingId = getString(body, "meeting_id");
        mType = getEnum(body, "meeting_type", MessageType.class, null);
        mOperation = getEnum(body, "operation", OperationType.class, null);
        mOperatorId = getString(body, "operator_id");
        mUrl = getString(body, "url");
        mHostPassword = getString(body, "host_password");
        mAttendeePassword = getString(body, "attendee_password");
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "meeting_id", mMeetingId);
        // Enums are written by their constant name, such as ZOOM or CANCEL.
        putIfNotNull(body, "meeting_type", null == mType ? null : mType.name());
        putIfNotNull(body, "operation", null == mOperation ? null : mOperation.name());
        putIfNotNull(body, "operator_id", mOperatorId);
        putIfNotNull(body, "url", mUrl);
        putIfNotNull(body, "host_password", mHostPassword);
        putIfNotNull(body, "attendee_password", mAttendeePassword);
        return body;
    }

    /**
     * The full name is needed because the nested MessageType enum hides the inherited one.
     */
    @Override
    public PostMessage.MessageType getType() {
        return PostMessage.MessageType.Notice;
    }
}
