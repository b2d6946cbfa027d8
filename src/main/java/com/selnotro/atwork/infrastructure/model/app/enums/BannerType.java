package com.selnotro.atwork.infrastructure.model.app.enums;

/**
 * Title bar of a light app page (banner_type).
 */
public enum BannerType {

    Default("DEFAULT"),

    Hide("HIDE"),

    Custom("CUSTOM");

    private final String mValue;

    BannerType(String value) {
        mValue = value;
    }

    public String stringValue() {
        return mValue;
    }

    /**
     * Case-insensitive inverse of stringValue; null or an unknown value gives null.
     */
    public static BannerType fromStringValue(String value) {
        for (BannerType item : values()) {
            if (item.mValue.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
