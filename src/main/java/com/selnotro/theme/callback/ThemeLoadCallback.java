/*
 * Callback for a theme load; ThemeManager calls onStart first, then exactly one of onSuccess or
 * onFailure once the theme is applied.
 */
package com.selnotro.theme.callback;

public interface ThemeLoadCallback {
    void onStart();
    void onSuccess();
    void onFailure();
}
