/*
 * Represents a money transfer message. fromMap calls parseFields, which lets MoneyMessage parse
 * the common fields first and then reads the transfer amount and remark from the body map.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.money.message;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

import java.util.Map;

public class TransferMessage extends MoneyMessage {

    public static   TransferMessage fromMap(Map<String, Object> payload) {
        TransferMessage message = new TransferMessage();
        message.parseFields(payload);
        return message;
    }
    public long mTransactionAmount;
    public String mTransactionRemark;

    @Override
    protected void parseFields(Map<String, Object> payload) {
        super.parseFields(payload);
        Map<String, Object> body = (Map<String, Object>) payload.get("body");
        // Both values come from the body map rather than the outer payload; the amount is read as
        // a long.
        mTransactionAmount = PostMessage.getLong(body, "transaction_amount");
        mTransactionRemark = PostMessage.getString(body, "transaction_remark");
    }
}
