/*
 * Reduces a locale to a three-way type: 0 for simplified Chinese, 1 for traditional Chinese, 2 for
 * anything else. It also maps that type to the tags "zh-cn", "zh-rtw" or "en". getSavedLocale
 * turns the stored language setting into a Locale and falls back to the system locale.
 * applySavedLocaleIfChanged compares the tags of the current and saved locales and rewrites the
 * resources configuration only when they differ.
 */
package com.selnotro.atwork.infrastructure.utils.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;

import java.util.Locale;

/**
 * 本地化的工具方法指定<br>
 *
 */

public class LocaleUtils {

    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale;
    }

    public static int getLocaleType(Context context) {
        return resolveLocaleType(getLocale(context));
    }

    /**
     * Decided by country alone: zh_TW gives 1, zh_CN gives 0, en_US gives 2, and en_HK also gives
     * 1 because its script is empty.
     */
    private static int resolveLocaleType(Locale locale) {
        int localeType;
        String country = locale.getCountry();
        if (country.toLowerCase().endsWith("hk") || country.toLowerCase().endsWith("tw")) {
            localeType = 1;
            // Locale.getScript exists from API 21, so older devices keep type 1 for Hong Kong and
            // Taiwan even with a Hans script.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if("Hans".equalsIgnoreCase(locale.getScript())) {
                    localeType = 0;
                }

            }

        } else if(country.toLowerCase().endsWith("cn")){
            localeType = 0;
        } else {
            localeType = 2;
        }

        return localeType;
    }

    public static boolean isChineseLocale(Context context) {
        String language = getLocale(context).getLanguage();
        // Checks only the language code, ignoring country and script.
        return language.endsWith("zh");
    }

    public static String getLocaleTag(Context context) {
        Locale locale = getLocale(context);
        return toLocaleTag(locale);
    }

    @NonNull
    private static String toLocaleTag(Locale locale) {
        String tag;
        int localeType = resolveLocaleType(locale);
        if(localeType == 0) {
            tag = "zh-cn";
        } else if(1 == localeType) {
            tag = "zh-rtw";
        } else {
            tag = "en";
        }
        return tag;
    }


    public static Locale getSavedLocale(Context context) {
        int language = AppSettings.getLanguage(context);
        // Stored values 0, 1 and 2 line up with the locale types; any other value falls back to
        // the system locale.
        if (language == 0) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (1 == language){
            return Locale.TRADITIONAL_CHINESE;
        } else if (2 == language) {
            return Locale.ENGLISH;
        } else {
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    public static void applySavedLocaleIfChanged(Context context) {
        // Comparing tags instead of Locales means locales with the same type, such as en_US and
        // en_GB, count as unchanged.
        boolean localeChanged = !toLocaleTag(LocaleUtils.getLocale(context)).equalsIgnoreCase(toLocaleTag(LocaleUtils.getSavedLocale(context)));
        if(localeChanged) {
            applySavedLocale(context);
        }
    }

    public static void applySavedLocale(Context context) {
        LocaleUtils.setLocale(context, LocaleUtils.getSavedLocale(context));
    }

    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Changes the Configuration object that the context's Resources hold and then reapplies
        // it, which affects only that Resources instance.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
    }
}
