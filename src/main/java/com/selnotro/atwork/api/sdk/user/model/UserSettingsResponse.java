package com.selnotro.atwork.api.sdk.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * The settings of the login user's chat with another user (the "result" of the settings query).
 */
public class UserSettingsResponse {

    @SerializedName("weixin_sync_enabled")
    public boolean weixinSyncEnabled;

    @SerializedName("notify_enabled")
    public boolean notifyEnabled = true;
}
