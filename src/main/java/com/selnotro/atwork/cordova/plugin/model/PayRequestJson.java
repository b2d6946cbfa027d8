/*
 * Gson model pairing an app id with a nested PayReq object parsed from request_data.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class PayRequestJson {

    @SerializedName("app_id")
    public String appId;

    @SerializedName("request_data")
    public PayReq requestData;

}
