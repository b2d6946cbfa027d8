package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;

import java.util.Collections;

/**
 * Tells the open chat screens what changed: its messages (a local broadcast the chat screen
 * refreshes on), a user shown in it, or that it must close.
 */
public class ChatHelper {

    /**
     * The messages on screen changed (status, progress, content): the chat list redraws.
     */
    public static final String ACTION_REFRESH_MESSAGE_LIST = "ACTION_REFRESH_MESSAGE_LIST";

    /**
     * The chat with DATA_CHAT_IDENTIFIER must close.
     */
    public static final String ACTION_FINISH_CHAT = "ACTION_FINISH_CHAT";

    public static final String DATA_CHAT_IDENTIFIER = "DATA_CHAT_IDENTIFIER";

    /**
     * The voice message playing ended: the chat screen leaves its playing state.
     */
    public static final String ACTION_VOICE_PLAY_END = "ACTION_VOICE_PLAY_END";

    public static void refreshMessageList() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_MESSAGE_LIST));
    }

    public static void resetVoiceMode() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent(ACTION_VOICE_PLAY_END));
    }

    /**
     * Closes an open chat with the given user or discussion.
     */
    public static void sendFinishBroadcast(Context context, String identifier) {
        Intent intent = new Intent(ACTION_FINISH_CHAT);
        intent.putExtra(DATA_CHAT_IDENTIFIER, identifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The user's session shows the user's current name and avatar.
     */
    public static void updateUserInfo(Context context, User user) {
        if (null == user) {
            return;
        }
        ChatSession session = ChatDataStore.getInstance().getSession(user.mUserId, null);
        if (null == session) {
            return;
        }
        String name = user.getShowName();
        if (!StringUtils.isEmpty(name)) {
            session.name = name;
        }
        if (!StringUtils.isEmpty(user.mAvatar)) {
            session.avatar = user.mAvatar;
        }
        ChatDataStore.getInstance().updateSession(session);
        refreshMessageList();
    }

    /**
     * The message was read here: it is stored as read and its sender gets the read ack.
     */
    public static void markAsRead(PostMessage message) {
        if (null == message || ReadStatus.AbsolutelyRead.equals(message.read)) {
            return;
        }
        message.read = ReadStatus.AbsolutelyRead;
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
        ChatListManager.sendReadAck(AtworkApplication.appContext, Collections.singletonList(message));
    }

    /**
     * Deletes the messages of the chat (and their files).
     */
    public static void deleteChatLog(Context context, String identifier) {
        ChatMessageService.getInstance().deleteSessionMessages(identifier, true);
        sendFinishBroadcast(context, identifier);
    }
}
