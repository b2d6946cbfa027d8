/*
 * Response wrapper for creating a discussion; it reads the JSON result object into a Discussion
 * alongside the inherited base response fields.
 */
package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.google.gson.annotations.SerializedName;

public class CreateDiscussionResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Discussion discussion;

}
