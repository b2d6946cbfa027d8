/*
 * Builds a refund tip from a transfer message. newInstance copies the transfer's delivery, sender,
 * receiver and organization fields, along with the amount, the transaction user and the
 * conversation the envelope was sent in. The tip is marked as received and sent but unread. Its
 * preview is a fixed label, and it can't be revoked.
 */
package com.selnotro.atwork.infrastructure.model.envelope;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.TransferMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.google.gson.annotations.Expose;

/**
 * Local tip that the rest of an expired red envelope went back to the giver: how much, and the
 * conversation it was sent in.
 */
public class RedEnvelopeRollbackMessage extends PostMessage {

    @Expose
    public long mTransactionAmount;

    @Expose
    public String mTransactionUserId;

    @Expose
    public String mTransactionDomainId;

    /**
     * Kept apart from to and mToType. The tip is addressed like the transfer, while these two
     * fields name the chat the envelope belonged to.
     */
    @Expose
    public String mConversationId;

    @Expose
    public ChatType mConversationType;

    public static RedEnvelopeRollbackMessage newInstance(Context context, TransferMessage transfer) {
        RedEnvelopeRollbackMessage message = new RedEnvelopeRollbackMessage();
        message.deliveryId = transfer.deliveryId;
        message.deliveryTime = transfer.deliveryTime;
        // Sender and receiver are copied straight from the transfer. The grabbed tip instead
        // rebuilds them from the notice's transaction user and conversation.
        message.from = transfer.from;
        message.mFromType = transfer.mFromType;
        message.mFromDomain = transfer.mFromDomain;
        message.to = transfer.to;
        message.mToType = transfer.mToType;
        message.mToDomain = transfer.mToDomain;
        message.mOrgId = transfer.mOrgId;
        message.mTransactionAmount = transfer.mTransactionAmount;
        message.mTransactionUserId = transfer.mTransactionUserId;
        message.mTransactionDomainId = transfer.mTransactionDomainId;
        message.mConversationId = transfer.mConversationId;
        message.mConversationType = transfer.mConversationType;
        message.chatSendType = ChatSendType.RECEIVER;
        message.chatStatus = MessageStatus.Sended;
        // Starts Unread, whereas the grabbed tip starts AbsolutelyRead.
        message.read = ReadStatus.Unread;
        return message;
    }

    @Override
    public MessageType getType() {
        return MessageType.RED_ENVELOP_ROLLBACK;
    }

    @Override
    public String getPreviewText() {
        // Every refund shows this same label, so neither the amount nor the conversation appears
        // in the preview.
        return "[Red envelope refund]";
    }

    @Override
    public boolean isRevocable() {
        return false;
    }
}
