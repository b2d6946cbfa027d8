package com.selnotro.atwork.infrastructure.model.voip;

/**
 * Media a call may use; value() is a bit flag, so several types combine with |.
 */
public enum CallType {

    CallType_Audio(1),

    CallType_Video(2);

    private final int mValue;

    CallType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
