package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;

/**
 * Binds the chat id, the text and two flags at creation, then passes them to sendWithFlags with
 * the incoming message last.
 */
final class ChatSendMessageHandler implements MessageReceiver {
    private final ChatDetailFragment controller;
    private final String chatId;
    private final String text;
    private final boolean flagFirst;
    private final boolean flagSecond;

    private ChatSendMessageHandler(ChatDetailFragment controller, String str, String str2, boolean z, boolean z2) {
        this.controller = controller;
        this.chatId = str;
        this.text = str2;
        this.flagFirst = z;
        this.flagSecond = z2;
    }

    public static MessageReceiver create(ChatDetailFragment controller, String str, String str2, boolean z, boolean z2) {
        return new ChatSendMessageHandler(controller, str, str2, z, z2);
    }

    @Override
    public void onMessageReceived(ChatMessage2 message) {
        // Keep the flag order: flagFirst comes from z and flagSecond from z2, matching create.
        this.controller.sendWithFlags(this.chatId, this.text, this.flagFirst, this.flagSecond, message);
    }
}
