package com.selnotro.atwork.infrastructure.model.app.enums;

/**
 * Whether an app is recommended to members (recommend_mode).
 */
public enum RecommendMode {

    Recommend("RECOMMEND"),

    None("NONE");

    private final String mValue;

    RecommendMode(String value) {
        mValue = value;
    }

    public String stringValue() {
        return mValue;
    }

    /**
     * Case-insensitive inverse of stringValue; null or an unknown value gives null.
     */
    public static RecommendMode fromStringValue(String value) {
        for (RecommendMode item : values()) {
            if (item.mValue.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
