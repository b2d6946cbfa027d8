package com.selnotro.atwork.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.selnotro.theme.view.ThemeColors;
import com.selnotro.theme.view.ThemeManager;

/**
 * Theme colouring of chat bubbles and of the icons that follow the org's theme.
 */
public class ChatItemViewUtils {

    private static final String MAIN_COLOR_KEY = "c1";

    /**
     * Colours the background of the user's own (right) bubble with the theme's main colour; the
     * bubble keeps its drawn colour while the theme has none.
     */
    public static void applyRightBubbleSkin(View bubble) {
        if (null == bubble || null == bubble.getBackground() || !ThemeColors.hasColorKey(MAIN_COLOR_KEY)) {
            return;
        }
        Drawable background = bubble.getBackground().mutate();
        ThemeManager.getInstance().tintDrawable(background, ThemeColors.getMainColor());
        bubble.setBackground(background);
    }

    /**
     * The app image of that name tinted with the theme's main colour, or null when there is no
     * such image.
     */
    public static Drawable getDrawableByName(Context context, String imageName) {
        int resId = ImageResUtils.getResourceIdByName(imageName);
        if (-1 == resId) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (null == drawable || !ThemeColors.hasColorKey(MAIN_COLOR_KEY)) {
            return drawable;
        }
        return ThemeManager.getInstance().tintBitmapDrawable(drawable, ThemeColors.getMainColor());
    }

    /**
     * getDrawableByName sized to a square of size px (bounds set, for compound drawables).
     */
    public static Drawable getIconDrawable(Context context, String imageName, int size) {
        Drawable drawable = getDrawableByName(context, imageName);
        if (null != drawable) {
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}
