package com.selnotro.theme.callback;

import com.selnotro.theme.model.BusEvent;

/**
 * Told by ThemeManager when the theme config changes.
 */
public interface ThemeObserver {
    void onThemeChanged(BusEvent event);
}
