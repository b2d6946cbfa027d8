/*
 * System-side control message subclass identified by type code 15.
 */
package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 客户端行为控制消息
 */
public class ControlMessage extends BaseSystemMessage {

    @Override
    public int getMessageType() {
        return 15;
    }
}
