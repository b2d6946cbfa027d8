/*
 * Gson model reading one string from the JSON key orgCode.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class OrgCodeRequestJson {

    @SerializedName("orgCode")
    public String mOrgCode;
}
