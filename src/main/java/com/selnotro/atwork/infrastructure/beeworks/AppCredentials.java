/*
 * Gson-mapped holder for an app id and its secret, read from the JSON keys appId and appSecret.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import com.google.gson.annotations.SerializedName;

public class AppCredentials {

    @SerializedName("appId")
    public String appId;

    @SerializedName("appSecret")
    public String appSecret;

}
