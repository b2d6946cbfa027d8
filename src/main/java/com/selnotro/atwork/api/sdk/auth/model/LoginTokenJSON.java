package com.selnotro.atwork.api.sdk.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the token request made with client credentials.
 */
public class LoginTokenJSON {

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("client_secret")
    public String secret;

    @SerializedName("grant_type")
    public String grantType;

    @SerializedName("client_type")
    public String clientType;

    /**
     * The captcha the user typed; only sent once the server asked for one (201009).
     */
    @SerializedName("captcha")
    public String captcha;
}
