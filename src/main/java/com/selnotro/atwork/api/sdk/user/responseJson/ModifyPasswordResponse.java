package com.selnotro.atwork.api.sdk.user.responseJson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

/**
 * After a password change the server issues a new token under "result"; null means the user has
 * to log in again.
 */
public class ModifyPasswordResponse extends BasicResponseJSON {

    @SerializedName("result")
    public LoginToken mLoginToken;

    /**
     * Stores the new token as the login user's token.
     */
    public void saveLoginToken(Context context) {
        AccountManager.getInstance().saveLoginToken(context, mLoginToken);
    }
}
