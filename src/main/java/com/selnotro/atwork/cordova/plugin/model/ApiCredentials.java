/*
 * Gson model holding a key and a domain, read from JSON fields of the same names.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class ApiCredentials {

    @SerializedName("key")
    public String key;
    @SerializedName("domain")
    public String domain;
}
