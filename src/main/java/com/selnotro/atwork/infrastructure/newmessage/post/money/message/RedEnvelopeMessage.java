/*
 * Represents a red envelope money message. On top of the common money fields, it records whether
 * this is the last envelope, who operated it and which operation was taken. fromMap creates an
 * instance and calls parseFields, which lets MoneyMessage parse first and then reads this class's
 * keys from the body map. isGrabbable combines the parent's operation with the parsed envelope
 * operation.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.money.message;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

import java.util.Map;

public class RedEnvelopeMessage extends MoneyMessage {

    /**
     * These are keys that parseFields reads from the body map.
     */
    public static String ENVELOP_OPS_KEY = "envelop_ops";
    public static String LAST_ENVELOP_KEY = "last_envelop";
    public static String ENVELOP_OPERATOR_ID_KEY = "envelop_operator_id";
    public static String ENVELOP_OPERATOR_DOMAIN_KEY = "envelop_operator_domain";

    public static   RedEnvelopeMessage fromMap(Map<String, Object> payload) {
        RedEnvelopeMessage message = new RedEnvelopeMessage();
        message.parseFields(payload);
        return message;
    }

    //是否为最后一个红包
    public boolean mIsLastEnvelop;
    //红包的操作人
    public String mOperatorId;
    public String mOperatorDomain;

    public EnvelopeOps mEnvelopOps;

    /**
     * Any value other than GRAB collapses to UNKNOWN.
     */
    public enum EnvelopeOps {

        GRAB,
        UNKNOWN;

        public static EnvelopeOps fromStringValue(String str) {
            // The match ignores case and tolerates null: "grab" or "Grab" give GRAB, while null or
            // any other string gives UNKNOWN, since equalsIgnoreCase returns false for null.
            return "GRAB".equalsIgnoreCase(str) ? GRAB : UNKNOWN;
        }
    }

    @Override
    protected void parseFields(Map<String, Object> payload) {
        // Parent fields are parsed first; the rest are read from the body map, which must be
        // present.
        super.parseFields(payload);
        Map<String, Object> body = (Map<String, Object>) payload.get("body");
        mIsLastEnvelop = PostMessage.getBoolean(body, LAST_ENVELOP_KEY);
        mOperatorId = PostMessage.getString(body, ENVELOP_OPERATOR_ID_KEY);
        mOperatorDomain = PostMessage.getString(body, ENVELOP_OPERATOR_DOMAIN_KEY);

        String envelopOpsStr = PostMessage.getString(body, ENVELOP_OPS_KEY);
        mEnvelopOps = EnvelopeOps.fromStringValue(envelopOpsStr);

        // Reads the transaction user id from the body using the parent's key.
        mTransactionUserId = PostMessage.getString(body, TRANSACTION_USER_ID_KEY);
    }


    /**
     * True only when the parent parsed the RED_ENVELOPE operation and the body's envelope
     * operation was GRAB.
     */
    public boolean isGrabbable() {
        return Operation.RED_ENVELOPE == mOperation && EnvelopeOps.GRAB == mEnvelopOps;
    }
}
