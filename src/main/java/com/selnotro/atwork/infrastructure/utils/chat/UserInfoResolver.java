/*
 * Chooses whose user id and domain describe the other party of a chat message, comparing the
 * sender with the logged-in user.
 */
package com.selnotro.atwork.infrastructure.utils.chat;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.user.BaseUserModel;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

public class UserInfoResolver {

    public static BaseUserModel resolveChatUser(ChatMessage2 message) {

        BaseUserModel userModel = new BaseUserModel();

        // Case-insensitive match against the login id. Example: a message from another user in a
        // one-to-one chat takes the sender; one the current user sent, or a non-notice discussion
        // message, takes the recipient fields.
        if (!AccountManager.getInstance().getLoginUserId(BaseApplication.appContext).equalsIgnoreCase(message.from) && (!ChatType.Discussion.equals(message.mToType)
                || MessageBodyType.Notice.equals(message.mBodyType))) {
            userModel.mUserId = message.from;
            userModel.mDomainId = message.mFromDomain;

        } else {
            userModel.mUserId = message.to;
            userModel.mDomainId = message.mToDomain;
        }
        return userModel;
    }
}
