package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;

/**
 * Binds the chat id, the text and the at-all and burn flags at creation, then passes them to
 * sendWithFlags with the incoming message last.
 */
final class ChatSendMessageHandler implements MessageReceiver {
    private final ChatDetailFragment controller;
    private final String chatId;
    private final String text;
    private final boolean atAllUsed;
    private final boolean burn;

    private ChatSendMessageHandler(ChatDetailFragment controller, String chatId, String text, boolean atAllUsed, boolean burn) {
        this.controller = controller;
        this.chatId = chatId;
        this.text = text;
        this.atAllUsed = atAllUsed;
        this.burn = burn;
    }

    public static MessageReceiver create(ChatDetailFragment controller, String chatId, String text, boolean atAllUsed, boolean burn) {
        return new ChatSendMessageHandler(controller, chatId, text, atAllUsed, burn);
    }

    @Override
    public void onMessageReceived(ChatMessage2 message) {
        // Keep the flag order: atAllUsed first, then burn, matching create.
        this.controller.sendWithFlags(this.chatId, this.text, this.atAllUsed, this.burn, message);
    }
}
