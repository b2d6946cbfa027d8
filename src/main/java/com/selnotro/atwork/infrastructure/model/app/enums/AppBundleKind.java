package com.selnotro.atwork.infrastructure.model.app.enums;

/**
 * Kind of an app bundle (bundle_type): a light app, a native package or a system app.
 */
public enum AppBundleKind {

    Light("LIGHT"),

    Native("NATIVE"),

    System("SYSTEM");

    private final String mValue;

    AppBundleKind(String value) {
        mValue = value;
    }

    public String stringValue() {
        return mValue;
    }

    /**
     * Case-insensitive inverse of stringValue; null or an unknown value gives null.
     */
    public static AppBundleKind fromStringValue(String value) {
        for (AppBundleKind item : values()) {
            if (item.mValue.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
