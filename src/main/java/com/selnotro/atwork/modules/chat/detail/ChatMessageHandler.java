/*
 * Adapts the fragment to MessageReceiver. Each ChatMessage2 delivered to onMessageReceived is
 * handed unchanged to onChatMessageReceived, and no state is kept beyond the fragment reference.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;

final class ChatMessageHandler implements MessageReceiver {
    private final ChatDetailFragment controller;

    private ChatMessageHandler(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static MessageReceiver create(ChatDetailFragment controller) {
        return new ChatMessageHandler(controller);
    }

    @Override
    public void onMessageReceived(ChatMessage2 message) {
        // Uses onChatMessageReceived, whereas ChatSecondMessageHandler routes the same callback to
        // onChatMessageUpdated.
        this.controller.onChatMessageReceived(message);
    }
}
