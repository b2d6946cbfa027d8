package com.selnotro.atwork.infrastructure.model.user;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user as kept with the account: ids, username, name and avatar.
 */
public class LoginUser extends BaseUserModel {

    @Expose
    @SerializedName("username")
    public String mUsername;

    @Expose
    @SerializedName("name")
    public String mName;

    @Expose
    @SerializedName("avatar")
    public String mAvatar;

    /**
     * The name, or the username when there is none.
     */
    public String getShowName() {
        return TextUtils.isEmpty(mName) ? mUsername : mName;
    }
}
