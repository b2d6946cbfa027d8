/*
 * Adapts a MessageReceiver callback so that each received message is passed to
 * ChatListManager.dispatch together with the session captured at creation.
 */
package com.selnotro.atwork.modules.chat.dispatch;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;

final class MessageCallback implements MessageReceiver {

    /**
     * Fixed at construction; every message this receiver gets is dispatched with it.
     */
    private final ChatSession session;

    private MessageCallback(ChatSession session) {
        this.session = session;
    }

    public static MessageReceiver create(ChatSession session) {
        return new MessageCallback(session);
    }

    @Override
    public void onMessageReceived(ChatMessage2 message) {
        ChatListManager.dispatch(session, message);
    }

}
