package com.ixnodor.agent.app.log;

import android.util.Log;

/**
 * The agent's log. Debug, info and warning lines are written only in debug mode (the settings'
 * "debug" flag or setIxnodorAppKey); errors are always written.
 */
public class CLog {

    private static volatile boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
