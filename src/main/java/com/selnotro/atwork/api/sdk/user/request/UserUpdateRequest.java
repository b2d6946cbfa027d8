package com.selnotro.atwork.api.sdk.user.request;

import com.google.gson.annotations.SerializedName;

/**
 * Profile fields to change; Gson leaves unset (null) fields out, so only the set ones change.
 */
public class UserUpdateRequest {

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("gender")
    public String gender;
}
