package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

/**
 * Reads messages that come over HTTP (offline messages, bing replies) and sets their local state.
 */
public class MessageParser {

    /**
     * The message of a message JSON object, as the socket would give it; null when it cannot be
     * read.
     */
    public static ChatMessage2 parse(String json) {
        return MessageJsonUtil.parseMessage(json);
    }

    /**
     * Sets the local state a received message lacks: messages from the logged-in user are sent
     * and read, others received; a message without a status counts as sent, one without a read
     * state as unread.
     */
    public static void prepare(Context context, ChatMessage2 message) {
        String loginUserId = AccountManager.getInstance().getLoginUserId(context);
        boolean fromMe = null != loginUserId && loginUserId.equals(message.from);
        message.chatSendType = fromMe ? ChatSendType.SENDER : ChatSendType.RECEIVER;
        if (null == message.chatStatus) {
            message.chatStatus = MessageStatus.Sended;
        }
        if (null == message.read) {
            message.read = fromMe ? ReadStatus.AbsolutelyRead : ReadStatus.Unread;
        }
    }
}
