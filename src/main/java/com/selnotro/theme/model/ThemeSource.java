package com.selnotro.theme.model;

/**
 * Where a theme comes from: shipped with the app, or set up by the org.
 */
public enum ThemeSource {
    SYSTEM,
    CUSTOM
}
