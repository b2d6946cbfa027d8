/*
 * Gson model pairing a network name with a BSSID string.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class WifiInfoJson {

    @SerializedName("name")
    public String mName;

    @SerializedName("bssid")
    public String bssid;

}
