/*
 * Adapts the fragment to MessageReceiver. Each received ChatMessage2 is passed unchanged to
 * onChatMessageUpdated, and no other state is kept.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;

final class ChatSecondMessageHandler implements MessageReceiver {
    private final ChatDetailFragment controller;

    private ChatSecondMessageHandler(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static MessageReceiver create(ChatDetailFragment controller) {
        return new ChatSecondMessageHandler(controller);
    }

    @Override
    public void onMessageReceived(ChatMessage2 message) {
        // Same callback as ChatMessageHandler, but it goes to onChatMessageUpdated instead of
        // onChatMessageReceived, so which adapter is registered decides the fragment path.
        this.controller.onChatMessageUpdated(message);
    }
}
