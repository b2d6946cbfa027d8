/*
 * Callback through which a received ChatMessage2 is delivered.
 */
package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;

public interface MessageReceiver {
    void onMessageReceived(ChatMessage2 chatMessage2);
}
