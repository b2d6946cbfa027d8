/*
 * Typed wrappers around named private SharedPreferences files. Every method first swaps a null
 * context for BaseApplication.appContext, opens the file by name, and then reads a value or writes
 * through an editor committed with apply. The short getters supply defaults: null for strings, -1
 * for longs and false for booleans.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotro.atwork.infrastructure.BaseApplication;

public class SharedPreferencesUtils {

    /**
     * 清空指定SP里面的所有值
     */
    public static void clearSharedPreferences(Context context, String name) {
        // A null context relies on BaseApplication.appContext being set.
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Removes every key in this named file only; other files are untouched.
        mySharedPreferences.edit().clear().apply();
    }


    public static void putString(Context context, String name, String key, String value) {
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        editor.apply();
    }

    public static String getString(Context context, String name, String key) {
        context = getContext(context);
        // The default is null, so a missing key returns null.
        return getString(context, name, key, null);
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Reading a key stored under a different type throws ClassCastException; the same holds
        // for the other typed getters.
        return mySharedPreferences.getString(key, defaultValue);
    }


    public static void putInt(Context context, String name, String key, int value) {
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return mySharedPreferences.getInt(key, defaultValue);
    }

    public static void putLong(Context context, String name, String key, long value) {
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String name, String key) {
        context = getContext(context);
        // -1 is the default for a missing key, so a stored -1 cannot be told apart from a missing
        // one.
        return getLong(context, name, key, -1);
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return mySharedPreferences.getLong(key, defaultValue);
    }


    public static void putBoolean(Context context, String name, String key, boolean value) {
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String name, String key) {
        context = getContext(context);
        // A missing key reads as false.
        return getBoolean(context, name, key, false);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return mySharedPreferences.getBoolean(key, defaultValue);
    }

    public static void removeSharedPreference(Context context, String name, String key) {
        context = getContext(context);
        SharedPreferences mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Removing a key that is not present has no effect.
        editor.remove(key);
        editor.apply();
    }

    /**
     * Every public method routes its context through here before opening the preferences file.
     */
    private static Context getContext(Context context) {
        if (context == null) {
            return BaseApplication.appContext;
        } else {
            return context;
        }
    }
}
