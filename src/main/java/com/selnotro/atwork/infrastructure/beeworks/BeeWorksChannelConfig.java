/*
 * Builds a serializable channel setting (app id, channel id, enabled flag) from a JSON object,
 * using optional reads so that absent keys never throw.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import java.io.Serializable;

import org.json.JSONObject;

public class BeeWorksChannelConfig implements Serializable {
    public String appId;
    public String channelId;
    public boolean enabled;


    public static BeeWorksChannelConfig fromJson(JSONObject jsonObject){
        BeeWorksChannelConfig beeWorksChannelConfig = new BeeWorksChannelConfig();
        // A null object leaves appId and channelId null and enabled false, whereas a present
        // object without those keys yields empty strings.
        if(jsonObject != null){
            beeWorksChannelConfig.appId = jsonObject.optString("appId");
            beeWorksChannelConfig.channelId = jsonObject.optString("channelId");
            beeWorksChannelConfig.enabled = jsonObject.optBoolean("enabled");
        }
        return  beeWorksChannelConfig;
    }
}
