package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's discussions with their read state (READ, RECEIVED or UNRECEIVED), under
 * "result".
 */
public class DiscussionListResponse extends BasicResponseJSON {

    @SerializedName("result")
    public List<DiscussionItem> resultJsonList = new ArrayList<>();

    public static class DiscussionItem {
        @SerializedName("discussion_id")
        public String discussionId;

        @SerializedName("status")
        public String status;
    }
}
