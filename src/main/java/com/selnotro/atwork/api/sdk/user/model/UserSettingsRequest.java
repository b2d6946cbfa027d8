package com.selnotro.atwork.api.sdk.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * Changes to the settings of a chat with a user; a null flag is left out and stays as it is.
 */
public class UserSettingsRequest {

    @SerializedName("weixin_sync_enabled")
    public Boolean weixinSyncEnabled;

    @SerializedName("notify_enabled")
    public Boolean notifyEnabled;
}
