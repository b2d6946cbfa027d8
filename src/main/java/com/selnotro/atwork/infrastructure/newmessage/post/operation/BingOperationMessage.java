/*
 * Reads and writes the body of a BING_OPERATION message: which bing was handled, by whom, and how.
 * fromMap runs parseCommon on the whole map, then parseBaseBody on the body, before reading
 * bing_id, operator and operation. createPayload extends the base body with the same three keys.
 * The message reports type Notice, is not showable and cannot be revoked.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.operation;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Someone handled a bing (body_type BING_OPERATION). Body keys: bing_id, operator (the user id)
 * and operation (COMPLETED).
 */
public class BingOperationMessage extends PostMessage {

    public enum Operation {
        COMPLETED,
        UNKNOWN
    }

    @Expose
    public String mBingId;

    @Expose
    public String mOperator;

    @Expose
    public Operation mOperation;

    public static BingOperationMessage fromMap(Map<String, Object> map) {
        BingOperationMessage message = new BingOperationMessage();
        // parseCommon needs the whole map, while parseBaseBody and the getters below see only the
        // body map.
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        message.mBingId = getString(body, "bing_id");
        message.mOperator = getString(body, "operator");
        // UNKNOWN is passed as the fallback value for the operation key.
        message.mOperation = getEnum(body, "operation", Operation.class, Operation.UNKNOWN);
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "bing_id", mBingId);
        putIfNotNull(body, "operator", mOperator);
        // The operation is written by its enum name, and name() is only called when an operation
        // is set.
        putIfNotNull(body, "operation", null == mOperation ? null : mOperation.name());
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.Notice;
    }

    @Override
    public boolean isShowable() {
        // This is false for every instance, whatever the operation.
        return false;
    }

    @Override
    public boolean isRevocable() {
        return false;
    }
}
