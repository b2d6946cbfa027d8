/*
 * A system message whose getMessageType always returns the fixed code 3.
 */
package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 系统消息
 */
public class SystemMessage extends BaseSystemMessage {

    @Override
    public int getMessageType() {
        return 3;
    }
}
