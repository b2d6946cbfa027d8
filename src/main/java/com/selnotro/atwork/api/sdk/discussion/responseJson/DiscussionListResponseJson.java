/*
 * Response wrapper that reads the JSON result array into a list of Discussion models.
 */
package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiscussionListResponseJson extends BasicResponseJSON {

    /**
     * Starts as an empty list, so an absent result leaves no entries rather than null. An explicit
     * JSON null still replaces it.
     */
    @SerializedName("result")
    public List<Discussion> discussions = new ArrayList<>();
}
