/*
 * Writes the SDK's debug and error lines to the Android log under one tag; String.valueOf turns a
 * null message into the text "null".
 */
package com.dravaria.link;

import android.util.Log;

/**
 * Log of the secure link SDK, under one tag.
 */
public final class IesLog {

    private static final String TAG = "IESSDK";

    private IesLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
