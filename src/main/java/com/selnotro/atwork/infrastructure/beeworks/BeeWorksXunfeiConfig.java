/*
 * Reads the speech service settings from JSON (an enabled flag and an Android appId) and reports
 * whether they can be used. isAvailable guards getKey, which assumes the Android entry exists.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class BeeWorksXunfeiConfig implements Serializable {

    @SerializedName("enabled")
    public boolean mEnabled = false;

    @SerializedName("android")
    public AppIdInfo mXunfeiItem;

    public static BeeWorksXunfeiConfig fromJson(JSONObject jsonObject) {
        BeeWorksXunfeiConfig xunfeiConfig = new BeeWorksXunfeiConfig();
        if (jsonObject != null) {
            xunfeiConfig.mEnabled = jsonObject.optBoolean("enabled");
            JSONObject androidObj = jsonObject.optJSONObject("android");
            if (androidObj != null) {
                // The item is created only when an "android" object is present, otherwise it stays
                // null.
                xunfeiConfig.mXunfeiItem = new AppIdInfo();
                xunfeiConfig.mXunfeiItem.appId = androidObj.optString("appId");
            }
        }
        return xunfeiConfig;
    }

    /**
     * True only when enabled, the Android entry exists and its appId is non-empty, so a missing
     * key yields false.
     */
    public boolean isAvailable() {
        return mEnabled && mXunfeiItem != null && !StringUtils.isEmpty(mXunfeiItem.appId);
    }

    /**
     * Call only after isAvailable() returns true, because a null mXunfeiItem makes this throw
     * NullPointerException.
     */
    public String getKey() {
        return mXunfeiItem.appId;
    }

}
