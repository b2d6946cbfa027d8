/*
 * Wraps an incoming message whose body type is not otherwise handled: fromMap parses the common
 * fields and keeps the raw source text and the reported body_type. The overrides give it a fixed
 * placeholder preview and mark it saveable, revocable and showable.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.google.gson.annotations.Expose;

import java.util.Map;

public class UnknownMessage extends PostMessage {
    @Expose
    public String mSourceMsg;

    @Expose
    public String mRealBodyType;

    @Nullable
    public static UnknownMessage fromMap(Map<String, Object> map, String sourceMsg) {
        UnknownMessage message = new UnknownMessage();
        message.parseCommon(map);

        // Only senders of type User or App yield a message; any other sender type, including null,
        // makes fromMap return null.
        if (ChatType.User != message.mFromType && ChatType.App != message.mFromType) {
            message = null;
        } else {
            message.mSourceMsg = sourceMsg;
            message.mRealBodyType = (String)map.get("body_type");
        }

        return message;
    }

    @Override
    public MessageType getType() {
        return MessageType.UNKNOWN;
    }

    @Override
    public String getPreviewText() {
        return "[未知消息]";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public boolean isSaveable() {
        return true;
    }

    @Override
    public boolean isRevocable() {
        return true;
    }

    @Override
    public boolean isShowable() {
        return true;
    }

    @Override
    public Map<String, Object> toMap() {
        return null;
    }
}
