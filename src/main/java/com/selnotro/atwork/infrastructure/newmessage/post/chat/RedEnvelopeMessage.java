package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.model.reward.RewardMode;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * A red envelope in a chat (body_type RED_ENVELOPE). Body keys: transaction_id, remark and rule
 * (EQUIVALENT or RANDOM). Whether this user grabbed it (and how much), whether it is empty and
 * whether it expired are kept locally.
 */
public class RedEnvelopeMessage extends ChatPostMessage {

    @Expose
    public String mTransactionId;

    @Expose
    public String mRemark;

    @Expose
    public RewardMode mRedEnvelopeRule;

    /**
     * Money this user grabbed, in cents; 0 while not grabbed.
     */
    @Expose
    public long mGrabbedMoney;

    /**
     * Every share is taken.
     */
    @Expose
    public boolean mSnappedUp;

    @Expose
    public boolean mRedEnvelopeExpired;

    public static RedEnvelopeMessage fromMap(Map<String, Object> map) {
        RedEnvelopeMessage message = new RedEnvelopeMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        if (null != body) {
            message.mTransactionId = getString(body, "transaction_id");
            message.mRemark = getString(body, "remark");
            String rule = getString(body, "rule");
            message.mRedEnvelopeRule = "RANDOM".equalsIgnoreCase(rule) ? RewardMode.RANDOM : RewardMode.EQUIVALENT;
        }
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "transaction_id", mTransactionId);
        putIfNotNull(body, "remark", mRemark);
        putIfNotNull(body, "rule", null == mRedEnvelopeRule ? null : mRedEnvelopeRule.name());
        return body;
    }

    public boolean isDiscussionChat() {
        return ChatType.Discussion == mToType;
    }

    /**
     * An envelope for one user, in a one-to-one chat.
     */
    public boolean isSingleEnvelope() {
        return ChatType.User == mToType;
    }

    /**
     * An envelope shared by the members of a discussion.
     */
    public boolean isGroupEnvelope() {
        return isDiscussionChat();
    }

    public void setGrabbedMoney(long grabbedMoney) {
        mGrabbedMoney = grabbedMoney;
    }

    public void markSnappedUp() {
        mSnappedUp = true;
    }

    public void markExpired() {
        mRedEnvelopeExpired = true;
    }

    @Override
    public MessageType getType() {
        return MessageType.RED_ENVELOP;
    }

    @Override
    public String getPreviewText() {
        return "[Red envelope]" + (null == mRemark ? "" : " " + mRemark);
    }
}
