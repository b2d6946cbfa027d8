package com.selnotro.atwork.infrastructure.model.app.enums;

/**
 * Loading bar of a light app page (progress_bar_type).
 */
public enum ProgressBarType {

    Default("DEFAULT"),

    Hide("HIDE"),

    Custom("CUSTOM");

    private final String mValue;

    ProgressBarType(String value) {
        mValue = value;
    }

    public String stringValue() {
        return mValue;
    }

    /**
     * Case-insensitive inverse of stringValue; null or an unknown value gives null.
     */
    public static ProgressBarType fromStringValue(String value) {
        for (ProgressBarType item : values()) {
            if (item.mValue.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
