package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK: why the conference was left.
 */
public enum TANG_LEFTCONF_REASON {
    LEFTCONFREASON_SELFLEFT(0),
    LEFTCONFREASON_CONFENDED(1),
    LEFTCONFREASON_NETWORKDISCONNECT(2);

    private final int value;

    TANG_LEFTCONF_REASON(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    public static TANG_LEFTCONF_REASON swigToEnum(int value) {
        for (TANG_LEFTCONF_REASON reason : values()) {
            if (reason.value == value) {
                return reason;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_LEFTCONF_REASON.class + " with value " + value);
    }
}
