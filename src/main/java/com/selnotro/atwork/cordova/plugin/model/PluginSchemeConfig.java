/*
 * Gson model for a plugin scheme config: a scheme URL plus an optional Android explicit intent
 * holding an initial URL, a package name and string parameters, all read from snake_case JSON
 * keys.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PluginSchemeConfig {
    public class ExplicitIntent {
        @SerializedName("init_url")
        public String initUrl;

        @SerializedName("package")
        public String packageName;

        @SerializedName("params")
        public HashMap<String, String> mParams;
    }

    @SerializedName("scheme_url")
    public String schemeUrl;

    @SerializedName("android_explicit_intent")
    public ExplicitIntent androidExplicitIntent;
}
