/*
 * Reads the Android app key from a config JSON object, keeping an empty string when the object or
 * its "android" child is absent.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import org.json.JSONObject;

public class BeeWorksAppKey {
    public String mAppKey = "";

    public static BeeWorksAppKey fromJson(JSONObject jsonObject) {
        BeeWorksAppKey beeworksAppkey = new BeeWorksAppKey();
        if (jsonObject != null) {
            JSONObject androidObj = jsonObject.optJSONObject("android");
            if (androidObj != null) {
                // optString gives an empty string if "appKey" is missing.
                beeworksAppkey.mAppKey = androidObj.optString("appKey");
            }
        }
        return beeworksAppkey;
    }
}
