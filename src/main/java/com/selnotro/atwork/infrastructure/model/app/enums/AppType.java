package com.selnotro.atwork.infrastructure.model.app.enums;

/**
 * Whether an app is one members use (Access) or one its administrators use (Admin); intValue is
 * the code stored in app_.app_type_.
 */
public enum AppType {

    Access(0),

    Admin(1);

    private final int mValue;

    AppType(int value) {
        mValue = value;
    }

    public int intValue() {
        return mValue;
    }

    public static AppType fromIntValue(int value) {
        return 1 == value ? Admin : Access;
    }
}
