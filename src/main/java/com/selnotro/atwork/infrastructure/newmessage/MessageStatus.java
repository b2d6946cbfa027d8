package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Send state of a message. intValue is the code kept in the database column status_.
 */
public enum MessageStatus {

    Sending(0),

    Sended(1),

    Not_Send(2),

    UnDo(3),

    Hide(4);

    private final int mValue;

    MessageStatus(int value) {
        mValue = value;
    }

    public int intValue() {
        return mValue;
    }

    /**
     * Inverse of intValue; an unknown code gives Sended.
     */
    public static MessageStatus fromIntValue(int value) {
        for (MessageStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return Sended;
    }
}
