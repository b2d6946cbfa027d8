package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;

public class AtworkUtil {

    /**
     * True when the data stored on this device was written under the encrypt mode this build
     * uses; otherwise the stored login has to be reset before it can be used.
     */
    public static boolean isEncryptVersionValid(Context context) {
        return AppSettings.getEncryptMode(context) == AppConfig.getDefaultEncryptMode();
    }
}
