package com.selnotro.atwork.infrastructure.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewUtils {

    /**
     * Sets (or with null, removes) the view's background drawable.
     */
    public static void setBackground(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * Elevation in px (a shadow from API 21 on).
     */
    public static void setElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
