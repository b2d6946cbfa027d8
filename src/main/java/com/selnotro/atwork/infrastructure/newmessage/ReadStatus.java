package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Read state of a received message. intValue is the code kept in the database column read_.
 */
public enum ReadStatus {

    Unread(0),

    /**
     * Read on this device, the read receipt not yet sent.
     */
    LocalRead(1),

    AbsolutelyRead(2);

    private final int mValue;

    ReadStatus(int value) {
        mValue = value;
    }

    public int intValue() {
        return mValue;
    }

    /**
     * Inverse of intValue; an unknown code gives Unread.
     */
    public static ReadStatus fromIntValue(int value) {
        for (ReadStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return Unread;
    }
}
