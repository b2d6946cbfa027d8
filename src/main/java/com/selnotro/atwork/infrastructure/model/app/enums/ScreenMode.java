package com.selnotro.atwork.infrastructure.model.app.enums;

/**
 * Whether a light app opens full screen (screen_mode).
 */
public enum ScreenMode {

    FullScreen("FULL_SCREEN"),

    Normal("NORMAL");

    private final String mValue;

    ScreenMode(String value) {
        mValue = value;
    }

    public String stringValue() {
        return mValue;
    }

    /**
     * Case-insensitive inverse of stringValue; null or an unknown value gives null.
     */
    public static ScreenMode fromStringValue(String value) {
        for (ScreenMode item : values()) {
            if (item.mValue.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
