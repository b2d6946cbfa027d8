package com.selnotro.atwork.api.sdk.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * The secret (the password the user typed) to check against the login user's account.
 */
public class AuthPostJson {

    @SerializedName("secret")
    public String secret;
}
