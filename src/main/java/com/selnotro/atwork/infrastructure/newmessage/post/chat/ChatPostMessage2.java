/*
 * Builds a menu-tap event that an app user sends to a service account, and writes it out as an
 * EVENT body. create fills every sender and receiver field at once and marks the message as
 * outgoing and still sending. createPayload adds event_value to the media keys of ChatPostMessage.
 * The overrides report the message as neither showable nor revocable.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.google.gson.annotations.Expose;

import java.util.Map;
import java.util.UUID;

/**
 * A tap on a service account's menu, sent to the app (body_type EVENT, body key "event_value").
 * It is not shown in the chat.
 */
public class ChatPostMessage2 extends ChatPostMessage {

    @Expose
    public String mEventValue;

    public static ChatPostMessage2 create(String eventValue, MessageBodyType bodyType, String from, String to,
                                          ChatType fromType, ChatType toType, String fromDomain, String toDomain,
                                          String orgId, String myAvatar, String myName,
                                          String displayAvatar, String displayName) {
        ChatPostMessage2 message = new ChatPostMessage2();
        // A fresh random UUID is the delivery id, so two taps with the same event value still make
        // two separate deliveries.
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = DateUtils.getCurrentTimeWithOffset();
        message.mEventValue = eventValue;
        message.mBodyType = bodyType;
        message.from = from;
        message.to = to;
        message.mFromType = fromType;
        message.mToType = toType;
        message.mFromDomain = fromDomain;
        message.mToDomain = toDomain;
        message.mOrgId = orgId;
        message.mMyAvatar = myAvatar;
        message.mMyName = myName;
        message.mDisplayAvatar = displayAvatar;
        message.mDisplayName = displayName;
        // Starts as the sender's own message in the Sending state, already marked AbsolutelyRead.
        message.chatSendType = ChatSendType.SENDER;
        message.chatStatus = MessageStatus.Sending;
        message.read = ReadStatus.AbsolutelyRead;
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "event_value", mEventValue);
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.Event;
    }

    @Override
    public boolean isShowable() {
        return false;
    }

    @Override
    public boolean isRevocable() {
        return false;
    }
}
