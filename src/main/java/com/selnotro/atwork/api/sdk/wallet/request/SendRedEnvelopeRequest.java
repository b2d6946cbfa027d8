/*
 * Gson request body describing one red envelope to send and where it goes; callers chain create()
 * and setters that each return this, and Gson writes the fields under the keys in their
 * annotations.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.selnotro.atwork.infrastructure.model.reward.RewardMode;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.google.gson.annotations.SerializedName;

public class SendRedEnvelopeRequest {
    @SerializedName("envelope_type")
    public RewardMode mRedEnvelopeRule;
    /**
     * Primitive fields default to 0 and, unlike null strings, are always written by Gson, so an
     * unset count or amount is sent as 0.
     */
    @SerializedName("total_num")
    public int totalNum;
    @SerializedName("total_money")
    public long totalMoney;
    @SerializedName("to_type")
    public String toType;
    @SerializedName("to_domain")
    public String toDomain;
    @SerializedName("to")
    public String to;
    @SerializedName("remark")
    public String mRemark;
    @SerializedName("password")
    public String password;

    public static SendRedEnvelopeRequest create() {
        return new SendRedEnvelopeRequest();
    }

    public SendRedEnvelopeRequest setRedEnvelopeRule(RewardMode redEnvelopeRule) {
        this.mRedEnvelopeRule = redEnvelopeRule;
        return this;
    }

    public SendRedEnvelopeRequest setTotalNum(int totalNum) {
        this.totalNum = totalNum;
        return this;
    }

    public SendRedEnvelopeRequest setTotalMoney(long totalMoney) {
        this.totalMoney = totalMoney;
        return this;
    }

    /**
     * Stores the ChatType's stringValue() rather than the ChatType itself, so the JSON carries a
     * plain string; a null toType throws NullPointerException here.
     */
    public SendRedEnvelopeRequest setToType(ChatType toType) {
        this.toType = toType.stringValue();
        return this;
    }

    public SendRedEnvelopeRequest setToDomain(String toDomain) {
        this.toDomain = toDomain;
        return this;
    }

    public SendRedEnvelopeRequest setTo(String to) {
        this.to = to;
        return this;
    }

    public SendRedEnvelopeRequest setRemark(String remark) {
        this.mRemark = remark;
        return this;
    }

    public SendRedEnvelopeRequest setPassword(String password) {
        this.password = password;
        return this;
    }
}
