/*
 * Gson-mapped holder for a single app id, read from the JSON key appId.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import com.google.gson.annotations.SerializedName;

public class AppIdInfo {

    @SerializedName("appId")
    public String appId;

}
