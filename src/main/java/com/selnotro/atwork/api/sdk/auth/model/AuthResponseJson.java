package com.selnotro.atwork.api.sdk.auth.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * Whether the secret matched: "result" is true or false.
 */
public class AuthResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public boolean authenticated;
}
