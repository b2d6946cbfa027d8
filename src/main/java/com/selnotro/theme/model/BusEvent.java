package com.selnotro.theme.model;

import com.google.gson.annotations.SerializedName;

/**
 * A theme config: its colour palette, plus the package name and source set after parsing.
 */
public class BusEvent {

    public String mName;

    public ThemeSource themeSource;

    @SerializedName("colors")
    public ThemeColorPalette colorPalette = new ThemeColorPalette();
}
