package com.selnotro.atwork.modules.chat.messaging;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.velbevan.cache.MessageListCache;

/**
 * Emergency messages (messages of an emergency plan that members confirm they received).
 */
public class ChatEmergencyHelper {

    /**
     * The server took my confirmation: the message shows as confirmed, here and in the store.
     */
    public static void onConfirmed(TextChatMessage message) {
        if (null == message.mEmergencyInfo) {
            return;
        }
        message.mEmergencyInfo.mConfirmed = true;
        PostMessage cached = MessageListCache.getInstance().findMessageById(UserInfoResolver.resolveChatUser(message).mUserId, message.deliveryId);
        if (null != cached && cached != message && null != cached.mEmergencyInfo) {
            cached.mEmergencyInfo.mConfirmed = true;
        }
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
        ChatHelper.refreshMessageList();
    }
}
