package com.selnotro.atwork.infrastructure.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the pair of ids that name it everywhere: user_id and domain_id.
 */
public class BaseUserModel {

    @Expose
    @SerializedName("user_id")
    public String mUserId;

    @Expose
    @SerializedName("domain_id")
    public String mDomainId;
}
