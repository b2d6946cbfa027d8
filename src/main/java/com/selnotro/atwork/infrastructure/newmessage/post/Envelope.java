package com.selnotro.atwork.infrastructure.newmessage.post;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A post that only refers to other posts by their delivery ids (body key "ids"): an ack, a
 * receipt or a removal. It is never shown.
 */
public abstract class Envelope extends PostMessage {

    public enum EnvelopeType {
        ACK,
        RECEIPT,
        REMOVE
    }

    @Expose
    public EnvelopeType type;

    @Expose
    public List<String> ackIds = new ArrayList<>();

    protected void parseIds(Map<String, Object> body) {
        ackIds = new ArrayList<>();
        if (null != body && body.get("ids") instanceof List) {
            for (Object id : (List) body.get("ids")) {
                ackIds.add(String.valueOf(id));
            }
        }
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        body.put("ids", null == ackIds ? new ArrayList<String>() : ackIds);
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
