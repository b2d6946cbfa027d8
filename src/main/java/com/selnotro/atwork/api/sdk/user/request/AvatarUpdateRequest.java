package com.selnotro.atwork.api.sdk.user.request;

import com.google.gson.annotations.SerializedName;

/**
 * The media id of the new avatar.
 */
public class AvatarUpdateRequest {

    @SerializedName("avatar")
    public String avatar;
}
