package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp/sp/px conversions with the display's density, and the shared layout units in px.
 */
public class DensityUtils {

    /**
     * Indent step of the tree lists (5dp), in px.
     */
    public static final int BASE_UNIT = systemDip2px(5);

    /**
     * Width per second of a voice bubble (5dp), in px.
     */
    public static final int UNIT_WIDTH = systemDip2px(5);

    /**
     * Vertical offset between a popup and its anchor (8dp), in px.
     */
    public static final int POPUP_OFFSET = systemDip2px(8);

    /**
     * Default padding of grids and dialogs (10dp), in px.
     */
    public static final int DEFAULT_PADDING = systemDip2px(10);

    /**
     * dp to px, rounded to the nearest pixel: 10dp at density 2.0 gives 20.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px to dp, rounded to the nearest dp: 33px at density 2.0 gives 17.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * sp to px with the user's font scale.
     */
    public static int spToPx(Context context, float spValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static int systemDip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
