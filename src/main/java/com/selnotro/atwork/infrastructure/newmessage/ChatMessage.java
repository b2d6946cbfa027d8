/*
 * Chat message subclass identified by type code 2.
 */
package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 聊天消息
 */
public class ChatMessage extends BaseChatMessage {

    @Override
    public int getMessageType() {
        return 2;
    }
}
