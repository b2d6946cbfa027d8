package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK: how joining a conference ended.
 */
public enum TANG_JOINCONF_STATUS {
    JOINCONFSTATUS_SUCCEEDED(0),
    JOINCONFSTATUS_RECONNECTSUCCEEDED(1),
    JOINCONFSTATUS_NETWORKCONNECTFAILED(2),
    JOINCONFSTATUS_NETWORKAUTHFAILED(3),
    JOINCONFSTATUS_GETCONFINFOFAILED(4),
    JOINCONFSTATUS_GETUSERINFOFAILED(5);

    private final int value;

    TANG_JOINCONF_STATUS(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    public static TANG_JOINCONF_STATUS swigToEnum(int value) {
        for (TANG_JOINCONF_STATUS status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_JOINCONF_STATUS.class + " with value " + value);
    }
}
