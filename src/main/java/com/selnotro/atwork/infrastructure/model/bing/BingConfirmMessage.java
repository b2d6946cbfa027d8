/*
 * Turns a bing operation into a chat line recording that a member confirmed the bing. The
 * confirming member becomes the sender and the bing the receiver. create fills the routing, body
 * type and status fields, so a caller supplies only the operation, the bing ids and the member.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.operation.BingOperationMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.annotations.Expose;

/**
 * A reply line in a bing saying that a member confirmed it, made from the member's operation.
 */
public class BingConfirmMessage extends PostMessage {

    @Expose
    public UserHandleInfo mConfirmUser;

    /**
     * confirmUser must not be null, because its ids are read directly.
     */
    public static BingConfirmMessage create(Context context, BingOperationMessage operation, String bingId,
                                            String bingDomainId, UserHandleInfo confirmUser) {
        BingConfirmMessage message = new BingConfirmMessage();
        // Reuses the operation's delivery id and time rather than making new ones, so the line
        // carries the operation's identity and time.
        message.deliveryId = operation.deliveryId;
        message.deliveryTime = operation.deliveryTime;
        message.from = confirmUser.mUserId;
        message.mFromDomain = confirmUser.mDomainId;
        message.mFromType = ChatType.User;
        message.to = bingId;
        message.mToDomain = bingDomainId;
        message.mToType = ChatType.Bing;
        message.mBodyType = MessageBodyType.BingConfirm;
        message.mConfirmUser = confirmUser;
        // SENDER only when the confirming member is the logged-in user. A null user id, or another
        // member's id, gives RECEIVER.
        message.chatSendType = confirmUser.mUserId != null
                && confirmUser.mUserId.equals(AccountManager.getInstance().getLoginUserId(context))
                ? ChatSendType.SENDER : ChatSendType.RECEIVER;
        // Built already sent and fully read, with no send or read step left for it.
        message.chatStatus = MessageStatus.Sended;
        message.read = ReadStatus.AbsolutelyRead;
        return message;
    }

    @Override
    public MessageType getType() {
        return MessageType.BING_CONFIRM;
    }

    /**
     * A fixed preview, the same whichever member confirmed.
     */
    @Override
    public String getPreviewText() {
        return "[Confirmed]";
    }

    @Override
    public boolean isRevocable() {
        return false;
    }
}
