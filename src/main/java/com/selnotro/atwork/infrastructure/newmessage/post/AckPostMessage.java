/*
 * Builds and reads read-ack envelopes. newAckMessage makes an outgoing ack with a fresh random
 * delivery id, the current time from DateUtils, a copy of the id list and sender-side Sending and
 * AbsolutelyRead state. fromMap rebuilds one from a received map by reading the envelope, then the
 * body's ids, ack_forward and bing_from. createPayload adds those last two keys to the ids the
 * superclass writes.
 */
package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Read ack (body_type ACK): the sender has read the posts in "ids". Body keys: ids, ack_forward
 * (0: the ack goes to the senders of the posts, 1: to the sender's other devices only) and
 * bing_from (the bing the posts belong to, for bing replies).
 */
public class AckPostMessage extends Envelope {

    @Expose
    public int ackForward;

    @Expose
    public String bingFrom;

    public AckPostMessage() {
        type = EnvelopeType.ACK;
    }

    public static AckPostMessage newAckMessage(List<String> ids, String from, ChatType fromType, String fromDomain,
                                               String to, ChatType toType, String toDomain, int ackForward,
                                               String bingFrom) {
        AckPostMessage message = new AckPostMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = DateUtils.getCurrentTimeWithOffset();
        // Copied so later changes to the caller's list do not alter the ack; a null ids list
        // throws a NullPointerException here.
        message.ackIds = new ArrayList<>(ids);
        message.from = from;
        message.mFromType = fromType;
        message.mFromDomain = fromDomain;
        message.to = to;
        message.mToType = toType;
        message.mToDomain = toDomain;
        message.ackForward = ackForward;
        message.bingFrom = bingFrom;
        message.mBodyType = MessageBodyType.Ack;
        message.chatSendType = ChatSendType.SENDER;
        message.chatStatus = MessageStatus.Sending;
        message.read = ReadStatus.AbsolutelyRead;
        return message;
    }

    public static AckPostMessage fromMap(Map<String, Object> map) {
        AckPostMessage message = new AckPostMessage();
        message.parseCommon(map);
        // With no body, parseIds leaves ackIds empty, ack_forward reads 0 and bing_from null,
        // since the getters return defaults for a null map.
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseIds(body);
        message.ackForward = getInt(body, "ack_forward");
        message.bingFrom = getString(body, "bing_from");
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        // ack_forward is always written, so 0 goes out explicitly; bing_from is left out when
        // null.
        body.put("ack_forward", ackForward);
        putIfNotNull(body, "bing_from", bingFrom);
        return body;
    }
}
