/*
 * Parses a voip call record from a message map and writes it back into the body payload, so
 * fromMap and createPayload must agree on the keys voip_type, status and content. The preview text
 * follows the parsed media type.
 */
package com.selnotro.atwork.infrastructure.model.target;

import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Record of a voip call in a chat (body_type VOIP). Body keys: voip_type (VOICE or VIDEO),
 * status (SUCCESS or FAILED) and content.
 */
public class ChatTarget extends ChatPostMessage {

    @Expose
    public VoipType mVoipType;

    @Expose
    public CallResult mStatus;

    @Expose
    public String mContent;

    public static ChatTarget fromMap(Map<String, Object> map) {
        ChatTarget message = new ChatTarget();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        if (null != body) {
            // Only a case-insensitive "VIDEO" gives VIDEO, and a missing or unknown voip_type
            // falls back to VOICE. Likewise, any status other than SUCCESS becomes FAILED.
            message.mVoipType = "VIDEO".equalsIgnoreCase(getString(body, "voip_type")) ? VoipType.VIDEO : VoipType.VOICE;
            message.mStatus = "SUCCESS".equalsIgnoreCase(getString(body, "status")) ? CallResult.SUCCESS : CallResult.FAILED;
            message.mContent = getString(body, "content");
        }
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        // Enum name() gives "VIDEO" or "SUCCESS", which fromMap reads back to the same values. A
        // null enum passes null to putIfNotNull.
        putIfNotNull(body, "voip_type", null == mVoipType ? null : mVoipType.name());
        putIfNotNull(body, "status", null == mStatus ? null : mStatus.name());
        putIfNotNull(body, "content", mContent);
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.VOIP;
    }

    @Override
    public String getPreviewText() {
        // A null mVoipType previews as a voice call, matching how fromMap defaults it.
        return VoipType.VIDEO == mVoipType ? "[Video call]" : "[Voice call]";
    }

    @Override
    public String getContentText() {
        return mContent;
    }
}
