package com.selnotro.atwork.infrastructure.model.app.enums;

/**
 * Whether an app is shown to every member (Enforce) or only to those who chose it (display_mode).
 */
public enum DisplayMode {

    Enforce("ENFORCE"),

    Optional("OPTIONAL");

    private final String mValue;

    DisplayMode(String value) {
        mValue = value;
    }

    public String stringValue() {
        return mValue;
    }

    /**
     * Case-insensitive inverse of stringValue; null or an unknown value gives null.
     */
    public static DisplayMode fromStringValue(String value) {
        for (DisplayMode item : values()) {
            if (item.mValue.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
