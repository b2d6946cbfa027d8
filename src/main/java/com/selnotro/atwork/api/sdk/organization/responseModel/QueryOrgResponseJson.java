/*
 * Maps a response whose "result" is a single organization object. The field stays null when the
 * key is absent.
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

public class QueryOrgResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Organization organization;

}
