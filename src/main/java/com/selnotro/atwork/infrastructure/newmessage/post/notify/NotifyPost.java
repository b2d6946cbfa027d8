package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * A notice from the server (body_type NOTICE). The body key notice_type names the kind (CONTACT,
 * ORG_APPLY, FRIEND, MEETING, DISCUSSION_MEETING, ...) and "content" holds its text.
 */
public class NotifyPost extends PostMessage {

    public static final String KEY_NOTICE_TYPE = "notice_type";

    @Expose
    public String mNoticeType;

    @Expose
    public String mContent;

    public static NotifyPost fromMap(Map<String, Object> map) {
        NotifyPost post = new NotifyPost();
        post.parseFromMap(map);
        return post;
    }

    /**
     * Reads the envelope, the common body keys, notice_type and content.
     */
    public void parseFromMap(Map<String, Object> map) {
        parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        parseBaseBody(body);
        mNoticeType = getString(body, KEY_NOTICE_TYPE);
        mContent = getString(body, "content");
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, KEY_NOTICE_TYPE, mNoticeType);
        putIfNotNull(body, "content", mContent);
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.Notice;
    }

    @Override
    public String getPreviewText() {
        return null == mContent ? "" : mContent;
    }

    @Override
    public String getContentText() {
        return mContent;
    }

    @Override
    public boolean isRevocable() {
        return false;
    }
}
