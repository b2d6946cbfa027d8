/*
 * Gson model describing a web app to open: title, url, an auth flag that defaults to true, a
 * ScreenMode display mode, and an Android WebView flag that defaults to false.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

import com.selnotro.atwork.infrastructure.model.app.enums.ScreenMode;

public class WebAppConfigJson {

    @SerializedName("title")
    public String mTitle;

    @SerializedName("url")
    public String mUrl;

    @SerializedName("needAuth")
    public boolean mNeedAuth = true;

    @SerializedName("display_mode")
    public ScreenMode displayMode;

    @SerializedName("use_android_webview")
    public boolean useAndroidWebview = false;

}
