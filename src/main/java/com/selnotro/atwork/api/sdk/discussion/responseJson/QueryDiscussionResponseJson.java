/*
 * Response wrapper for a discussion lookup; it reads the JSON result object into a single
 * Discussion on top of the base response fields.
 */
package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.google.gson.annotations.SerializedName;

public class QueryDiscussionResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Discussion discussion;

}
