/*
 * Reads the display metrics from the context's resources and returns the screen's width or height
 * in pixels; each call reads them afresh.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
