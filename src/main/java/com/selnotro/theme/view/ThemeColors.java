/*
 * Static lookups from a colour key such as "c1" to a colour, read from the palette of the config
 * ThemeManager currently holds. getColorValue does the lookup and returns the raw string.
 * hasColorKey and getColor build on it, and the named getters are getColor with a fixed key.
 * ThemeManager uses hasColorKey to decide whether a view's tag is a theme key, so both classes
 * must agree on the key set.
 */
package com.selnotro.theme.view;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.selnotro.theme.model.BusEvent;
import com.selnotro.theme.model.ThemeColorPalette;

public class ThemeColors {

    @Nullable
    public static String getColorValue(String colorKey) {
        String value = null;

        BusEvent event = ThemeManager.getInstance().getConfig();
        // With no config yet (ThemeManager.init not run, or its default asset failed to load),
        // every key yields null.
        if (event != null) {
            ThemeColorPalette palette = event.colorPalette;


            // A Java switch on a String throws NullPointerException for a null key, so callers
            // must pass a non-null key.
            switch (colorKey) {
                case "c1":
                    value = palette.c1;
                    break;
                case "c2":
                    value = palette.c2;
                    break;
                case "c3":
                    value = palette.c3;
                    break;
                case "c4":
                    value = palette.c4;
                    break;
                case "c5":
                    value = palette.c5;
                    break;
                case "c6":
                    value = palette.c6;
                    break;
                case "c7":
                    value = palette.c7;
                    break;
                case "c8":
                    value = palette.c8;
                    break;
                case "c9":
                    value = palette.c9;
                    break;
                case "c10":
                    value = palette.c10;
                    break;
                case "c11":
                    value = palette.c11;
                    break;
                case "c12":
                    value = palette.c12;
                    break;
                case "c13":
                    value = palette.c13;
                    break;
                case "c14":
                    value = palette.c14;
                    break;
                case "c15":
                    value = palette.c15;
                    break;
                case "c16":
                    value = palette.c16;
                    break;
                case "c17":
                    value = palette.c17;
                    break;
                case "c18":
                    value = palette.c18;
                    break;
                case "c19":
                    value = palette.c19;
                    break;
                case "c20":
                    value = palette.c20;
                    break;
                case "c21":
                    value = palette.c21;
                    break;
                // An unknown key, for example "c22", is only logged, and the method returns null.
                default:
                    Log.e("from", colorKey + "");
                    break;
            }
        }
        return value;
    }

    public static boolean hasColorKey(String key){
        // True only for a key the switch knows whose palette entry is non-null. For example, "c3"
        // with no value in the palette gives false.
        return getColorValue(key) != null;
    }

    public static int getColor(String colorKey) {
        // Precondition: the key must resolve to a string Color.parseColor accepts, such as
        // "#RRGGBB". A null or malformed value makes parseColor throw rather than return a
        // default.
        return Color.parseColor(getColorValue(colorKey));
    }

    /**
     * Each named getter below reads one fixed palette key through getColor, so each throws in the
     * same cases getColor does.
     */
    public static int getMainColor() {
        return getColor("c1");
    }

    public static int getEditTextColor() {
        return getColor("c15");
    }

    public static int getSecondaryTextColor() {
        return getColor("c16");
    }

    public static int getSecondaryColor() {
        return getColor("c2");
    }

    public static int getTabSelectedColor() {
        return getColor("c4");
    }

    public static int getTabNormalColor() {
        return getColor("c5");
    }

    public static int getDividerColor() {
        return getColor("c6");
    }

    public static void clearViewTag(View view) {
        // With a null tag, hasThemeTag is false, so applyThemeToViews leaves this view's colours
        // alone from then on.
        view.setTag(null);
    }
}
