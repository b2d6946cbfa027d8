package com.selnotro.atwork.api.sdk.auth.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

/**
 * The login token issued for the endpoint, under "result".
 */
public class LoginEndpointResponseJSON extends BasicResponseJSON {

    @SerializedName("result")
    public LoginToken token;

    /**
     * A status 0 reply carrying an access token.
     */
    public boolean isValid() {
        return status == 0 && token != null && !TextUtils.isEmpty(token.accessToken);
    }

    /**
     * Stores the token as the login user's token.
     */
    public void persist(Context context) {
        AccountManager.getInstance().saveLoginToken(context, token);
    }
}
