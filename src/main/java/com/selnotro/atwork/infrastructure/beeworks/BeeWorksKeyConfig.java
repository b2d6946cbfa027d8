/*
 * Holds an app key and an enabled flag read from JSON, leaving defaults (null and false) when the
 * object is null.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import java.io.Serializable;

import org.json.JSONObject;

public class BeeWorksKeyConfig implements  Serializable{
    public  String appKey;
    public  boolean enalbed;

    public static BeeWorksKeyConfig fromJson(JSONObject jsonObject){
        BeeWorksKeyConfig beeWorksKeyConfig = new BeeWorksKeyConfig();
        if(jsonObject != null){
            // The "enabled" JSON key is stored in the field spelled enalbed.
            beeWorksKeyConfig.enalbed = jsonObject.optBoolean("enabled");
            beeWorksKeyConfig.appKey = jsonObject.optString("appKey");
        }
        return beeWorksKeyConfig;
    }
}
