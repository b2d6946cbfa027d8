/*
 * Maps a response whose "result" is an array of organizations. The list stays null if the key is
 * missing from the JSON.
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrganizationListResponse extends BasicResponseJSON {
    @SerializedName("result")
    public List<Organization> organizations;
}
