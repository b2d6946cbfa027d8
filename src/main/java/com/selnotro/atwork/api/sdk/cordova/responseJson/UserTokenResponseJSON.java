/*
 * Gson maps the reply's result object onto the nested Result, and getToken reads the access token
 * from it.
 */
package com.selnotro.atwork.api.sdk.cordova.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * A temporary access token under result.access_token.
 */
public class UserTokenResponseJSON extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    public static class Result {
        @SerializedName("access_token")
        public String accessToken;
    }

    /**
     * Returns null when the reply has no result object and also when result lacks access_token.
     */
    public String getToken() {
        return result == null ? null : result.accessToken;
    }
}
