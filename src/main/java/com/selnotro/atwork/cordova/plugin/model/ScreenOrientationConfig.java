/*
 * Gson model with two flags, landscape and lock, both false unless the JSON sets them.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class ScreenOrientationConfig {

    /**
     * 横屏
     */
    @SerializedName("landscape")
    public boolean landscape = false;

    /**
     * 锁定方向
     */
    @SerializedName("lock")
    public boolean lock = false;

}
