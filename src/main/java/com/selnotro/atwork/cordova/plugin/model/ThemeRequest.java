/*
 * Gson model with a theme string and an orgCode string mapped to mOrgCode.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class ThemeRequest {

    @SerializedName("theme")
    public String theme;

    @SerializedName("orgCode")
    public String mOrgCode;
}
