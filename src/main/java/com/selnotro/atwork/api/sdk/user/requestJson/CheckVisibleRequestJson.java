package com.selnotro.atwork.api.sdk.user.requestJson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user tokens whose visibility to the login user is asked.
 */
public class CheckVisibleRequestJson {

    @SerializedName("tokens")
    public List<String> tokens;
}
