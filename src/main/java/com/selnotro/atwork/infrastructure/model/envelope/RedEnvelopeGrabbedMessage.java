/*
 * Builds a chat tip from a red envelope notice. newInstance copies the notice's delivery data,
 * organization, conversation and grabber into the PostMessage fields and marks the message as
 * received, sent and already read. The tip text is supplied afterwards through setContent, and
 * that one string serves as both content and preview.
 */
package com.selnotro.atwork.infrastructure.model.envelope;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.google.gson.annotations.Expose;

/**
 * Local tip in a chat that someone grabbed a red envelope: from is the giver, mOperatorId the
 * grabber, to the conversation.
 */
public class RedEnvelopeGrabbedMessage extends PostMessage {

    @Expose
    public String mOperatorId;

    @Expose
    public String mOperatorDomainId;

    /**
     * The tip text shown in the chat.
     */
    @Expose
    public String mSessionShowTitle;

    public static RedEnvelopeGrabbedMessage newInstance(Context context, RedEnvelopeMessage notice) {
        RedEnvelopeGrabbedMessage message = new RedEnvelopeGrabbedMessage();
        // Reuses the notice's delivery id and time, so the tip carries the same identity and time
        // as the notice that caused it.
        message.deliveryId = notice.deliveryId;
        message.deliveryTime = notice.deliveryTime;
        message.from = notice.mTransactionUserId;
        message.mFromDomain = notice.mTransactionDomainId;
        // The sender type is set to User whatever the notice holds. The destination is the
        // conversation the envelope was sent in, not the person who grabbed it.
        message.mFromType = ChatType.User;
        message.to = notice.mConversationId;
        message.mToType = notice.mConversationType;
        message.mToDomain = notice.mConversationDomainId;
        message.mOperatorId = notice.mOperatorId;
        message.mOperatorDomainId = notice.mOperatorDomain;
        message.mOrgId = notice.mOrgId;
        // Marked as received, already sent and fully read, so the tip stands as an incoming
        // message that needs no reading.
        message.chatSendType = ChatSendType.RECEIVER;
        message.chatStatus = MessageStatus.Sended;
        message.read = ReadStatus.AbsolutelyRead;
        return message;
    }

    public void setContent(String content) {
        // newInstance makes no tip text. Until this is called, getContent returns null and
        // getPreviewText returns an empty string.
        mSessionShowTitle = content;
    }

    public boolean isDiscussionChat() {
        // True only when the envelope was sent in a discussion, because mToType holds the notice's
        // conversation type.
        return ChatType.Discussion == mToType;
    }

    @Override
    public String getContent() {
        return mSessionShowTitle;
    }

    @Override
    public MessageType getType() {
        return MessageType.RED_ENVELOP_GRABBED;
    }

    @Override
    public String getPreviewText() {
        return null == mSessionShowTitle ? "" : mSessionShowTitle;
    }

    @Override
    public boolean isRevocable() {
        return false;
    }
}
