/*
 * Gson-mapped pair of boolean results for the discussion and star-contact settings; each stays
 * false when its key is absent.
 */
package com.selnotro.atwork.infrastructure.orgsettings;

import com.google.gson.annotations.SerializedName;

public class SettingsResult {
    @SerializedName("discussion_result")
    public boolean discussionResult = false;

    @SerializedName("star_contact_result")
    public boolean starContactResult = false;
}
