package com.youdao.sdk.app;

import android.content.Context;

/**
 * Stand-in for the Youdao translate SDK's application entry (com.youdao.sdk.app): keeps the app
 * key it is given. The Youdao online service is not reachable here (see Translator).
 */
public final class YouDaoApplication {

    private static String sKey;

    private YouDaoApplication() {
    }

    public static void init(Context context, String key) {
        sKey = key;
    }

    public static String getApplicationKey() {
        return sKey;
    }
}
