package com.selnotro.atwork.infrastructure.model.app.enums;

/**
 * How an app is delivered: a web light app, a native package, a service account or the built-in mail client (app_model in the app JSON).
 */
public enum AppModel {

    LightApp("LIGHT_APP"),

    NativeApp("NATIVE_APP"),

    ServeNo("SERVE_NO"),

    NativeEmail("NATIVE_EMAIL");

    private final String mValue;

    AppModel(String value) {
        mValue = value;
    }

    public String stringValue() {
        return mValue;
    }

    /**
     * Case-insensitive inverse of stringValue; null or an unknown value gives null.
     */
    public static AppModel fromStringValue(String value) {
        for (AppModel item : values()) {
            if (item.mValue.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
