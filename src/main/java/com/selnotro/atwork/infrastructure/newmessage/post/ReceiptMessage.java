package com.selnotro.atwork.infrastructure.newmessage.post;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Receipt (body_type RECEIPT) that the posts in "ids" were opened; receipt_type tells what kind
 * of receipt it is (1: a burn-after-reading message was read).
 */
public class ReceiptMessage extends Envelope {

    @Expose
    public int mReceiptType;

    public ReceiptMessage() {
        type = EnvelopeType.RECEIPT;
    }

    public static ReceiptMessage fromMap(Map<String, Object> map) {
        ReceiptMessage message = new ReceiptMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseIds(body);
        message.mReceiptType = getInt(body, "receipt_type");
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        body.put("receipt_type", mReceiptType);
        return body;
    }
}
