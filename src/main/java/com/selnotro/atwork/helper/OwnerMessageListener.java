/*
 * Adapts BingManager to the MessageReceiver interface. Each received ChatMessage2 is passed
 * unchanged to the owner's dispatchNewMessage, on the same thread that delivered it.
 */
package com.selnotro.atwork.helper;

import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;

final class OwnerMessageListener implements MessageReceiver {
    private final BingManager owner;

    private OwnerMessageListener(final BingManager owner) {
        this.owner = owner;
    }

    public static MessageReceiver create(final BingManager owner) {
        return new OwnerMessageListener(owner);
    }

    @Override
    public void onMessageReceived(ChatMessage2 message) {
        owner.dispatchNewMessage(message);
    }
}
