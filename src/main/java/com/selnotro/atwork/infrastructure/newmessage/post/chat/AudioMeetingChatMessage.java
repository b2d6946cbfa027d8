/*
 * Moves an audio meeting notice between the envelope map and its fields. fromMap reads the common
 * and base fields, then the three meeting keys when a body exists. createPayload adds those keys
 * to ChatPostMessage's media keys. Unlike ChatPostMessage.fromMap, this fromMap does not call
 * parseMediaBody, so media_id and thumbnail in the body are not read.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Notice of an audio meeting in a chat (body_type AUDIO_MEETING). Body keys: meeting_id, content
 * and is_activity (the meeting is still going on).
 */
public class AudioMeetingChatMessage extends ChatPostMessage {

    @Expose
    public String mMeetingId;

    @Expose
    public String mContent;

    @Expose
    public boolean mIsActivity;

    public static AudioMeetingChatMessage fromMap(Map<String, Object> map) {
        AudioMeetingChatMessage message = new AudioMeetingChatMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        if (null != body) {
            message.mMeetingId = getString(body, "meeting_id");
            message.mContent = getString(body, "content");
            message.mIsActivity = getBoolean(body, "is_activity");
        }
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "meeting_id", mMeetingId);
        putIfNotNull(body, "content", mContent);
        // is_activity is written even when it is false, unlike the two string keys, which go
        // through putIfNotNull.
        body.put("is_activity", mIsActivity);
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.AUDIOMEETING;
    }

    @Override
    public String getPreviewText() {
        return "[Audio meeting]";
    }

    @Override
    public String getContentText() {
        return mContent;
    }
}
