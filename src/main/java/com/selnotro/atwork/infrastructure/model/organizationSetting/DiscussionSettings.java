package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

/**
 * Who owns the organization's discussions: "custom" when users own the ones they make.
 */
public class DiscussionSettings {

    @SerializedName("owner")
    public String mOwner;
}
