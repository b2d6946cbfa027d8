/*
 * Holds the colours Gson reads from the "colors" object of a theme config into
 * BusEvent.colorPalette, with no logic of its own. A key missing from the JSON leaves its field
 * null, and a config with no "colors" keeps BusEvent's empty palette, so any colour read here may
 * be null.
 */
package com.selnotro.theme.model;

import com.google.gson.annotations.SerializedName;

/**
 * The colours of a theme, keys "c1" to "c21", as "#RRGGBB" strings.
 */
public class ThemeColorPalette {

    /**
     * Each key is named explicitly, so renaming a field in code keeps the JSON key it maps to.
     */
    @SerializedName("c1")
    public String c1;

    @SerializedName("c2")
    public String c2;

    @SerializedName("c3")
    public String c3;

    @SerializedName("c4")
    public String c4;

    @SerializedName("c5")
    public String c5;

    @SerializedName("c6")
    public String c6;

    @SerializedName("c7")
    public String c7;

    @SerializedName("c8")
    public String c8;

    @SerializedName("c9")
    public String c9;

    @SerializedName("c10")
    public String c10;

    @SerializedName("c11")
    public String c11;

    @SerializedName("c12")
    public String c12;

    @SerializedName("c13")
    public String c13;

    @SerializedName("c14")
    public String c14;

    @SerializedName("c15")
    public String c15;

    @SerializedName("c16")
    public String c16;

    @SerializedName("c17")
    public String c17;

    @SerializedName("c18")
    public String c18;

    @SerializedName("c19")
    public String c19;

    @SerializedName("c20")
    public String c20;

    @SerializedName("c21")
    public String c21;
}
