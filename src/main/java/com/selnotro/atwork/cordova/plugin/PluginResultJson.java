/*
 * Gson model carrying one int under the JSON key result.
 */
package com.selnotro.atwork.cordova.plugin;

import com.google.gson.annotations.SerializedName;

public class PluginResultJson {

    @SerializedName("result")
    public int mResult;

}
