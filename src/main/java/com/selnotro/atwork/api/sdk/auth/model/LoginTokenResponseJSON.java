package com.selnotro.atwork.api.sdk.auth.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;

/**
 * The token issued for client credentials, under "result".
 */
public class LoginTokenResponseJSON extends BasicResponseJSON {

    @SerializedName("result")
    public LoginToken token;
}
