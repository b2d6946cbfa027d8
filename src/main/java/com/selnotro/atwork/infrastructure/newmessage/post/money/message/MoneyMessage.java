package com.selnotro.atwork.infrastructure.newmessage.post.money.message;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * A wallet notice from the server (body_type MONEY): something happened to a transaction in a
 * conversation. Body keys: operation, transaction_id, transaction_user_id,
 * transaction_domain_id, conversation_id, conversation_type and conversation_domain_id. It is
 * not shown itself; the wallet code turns it into chat tips.
 */
public class MoneyMessage extends PostMessage {

    public static final String OPERATION_KEY = "operation";
    public static final String TRANSACTION_ID_KEY = "transaction_id";
    public static final String TRANSACTION_USER_ID_KEY = "transaction_user_id";
    public static final String TRANSACTION_DOMAIN_ID_KEY = "transaction_domain_id";
    public static final String CONVERSATION_ID_KEY = "conversation_id";
    public static final String CONVERSATION_TYPE_KEY = "conversation_type";
    public static final String CONVERSATION_DOMAIN_ID_KEY = "conversation_domain_id";

    public enum Operation {
        /**
         * A red envelope was grabbed.
         */
        RED_ENVELOPE,

        /**
         * Money was transferred back, such as the rest of an expired red envelope.
         */
        TRANSFER,

        UNKNOWN
    }

    @Expose
    public Operation mOperation;

    @Expose
    public String mTransactionId;

    /**
     * The user the transaction belongs to, such as the giver of a red envelope.
     */
    @Expose
    public String mTransactionUserId;

    @Expose
    public String mTransactionDomainId;

    @Expose
    public String mConversationId;

    @Expose
    public ChatType mConversationType;

    @Expose
    public String mConversationDomainId;

    /**
     * Reads the envelope and the common body keys, then the money keys of the "body" map.
     */
    protected void parseFields(Map<String, Object> payload) {
        parseCommon(payload);
        Map<String, Object> body = (Map<String, Object>) payload.get(KEY_BODY);
        parseBaseBody(body);
        mOperation = getEnum(body, OPERATION_KEY, Operation.class, Operation.UNKNOWN);
        mTransactionId = getString(body, TRANSACTION_ID_KEY);
        mTransactionUserId = getString(body, TRANSACTION_USER_ID_KEY);
        mTransactionDomainId = getString(body, TRANSACTION_DOMAIN_ID_KEY);
        mConversationId = getString(body, CONVERSATION_ID_KEY);
        mConversationType = ChatType.fromStringValue(getString(body, CONVERSATION_TYPE_KEY));
        mConversationDomainId = getString(body, CONVERSATION_DOMAIN_ID_KEY);
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, OPERATION_KEY, null == mOperation ? null : mOperation.name());
        putIfNotNull(body, TRANSACTION_ID_KEY, mTransactionId);
        putIfNotNull(body, TRANSACTION_USER_ID_KEY, mTransactionUserId);
        putIfNotNull(body, TRANSACTION_DOMAIN_ID_KEY, mTransactionDomainId);
        putIfNotNull(body, CONVERSATION_ID_KEY, mConversationId);
        putIfNotNull(body, CONVERSATION_TYPE_KEY, null == mConversationType ? null : mConversationType.stringValue());
        putIfNotNull(body, CONVERSATION_DOMAIN_ID_KEY, mConversationDomainId);
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.Notice;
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
