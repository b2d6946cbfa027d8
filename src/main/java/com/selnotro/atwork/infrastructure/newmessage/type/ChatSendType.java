package com.selnotro.atwork.infrastructure.newmessage.type;

/**
 * Whether the logged-in user sent or received a message.
 */
public enum ChatSendType {

    SENDER,

    RECEIVER;

    public int intValue() {
        return SENDER == this ? 0 : 1;
    }

    public static ChatSendType fromIntValue(int value) {
        return 0 == value ? SENDER : RECEIVER;
    }
}
