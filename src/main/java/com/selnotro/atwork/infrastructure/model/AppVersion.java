/*
 * Holds one app's release details, which Gson fills from snake_case JSON keys; ServerConfig
 * carries it under the app_version key.
 */
package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;

public class AppVersion {

    @SerializedName("app_name")
    public String appName;

    @SerializedName("app_icon")
    public String appIcon;

    @SerializedName("bundle_id")
    public String bundleId;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("version_code")
    public int versionCode;

}
