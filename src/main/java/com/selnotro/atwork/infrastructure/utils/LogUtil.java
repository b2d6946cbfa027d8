package com.selnotro.atwork.infrastructure.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's log calls. A call without a tag logs under {@link #TAG}.
 */
public class LogUtil {

    public static final String TAG = "atwork";

    private static final String LINE = "════════════════════════════════════════";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Opens a framed block of log lines under the tag; {@link #logEnd(String)} closes it.
     */
    public static void logStart(String tag) {
        Log.e(tag, "╔" + LINE);
    }

    public static void logEnd(String tag) {
        Log.e(tag, "╚" + LINE);
    }

    /**
     * JSON text indented for reading (4 spaces); any other text as it is.
     */
    public static String formatLog(String text) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        String trimmed = text.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(4);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
            return text;
        }
        return text;
    }
}
