package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

/**
 * The theme an organization uses, and whether it came from the system or the organization.
 */
public class ThemeSettings {

    @SerializedName("theme")
    public String mTheme;

    @SerializedName("type")
    public String mType;
}
