/*
 * Gson model with two strings mapped to the JSON keys system and custom.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class AuthInfoJson {

    @SerializedName("system")
    public String system;

    @SerializedName("custom")
    public String custom;
}
