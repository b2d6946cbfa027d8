/*
 * Gson body for updating a discussion, filled from an existing Discussion model plus a more_info
 * map that carries a time value.
 */
package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DiscussionUpdateRequest {

    @SerializedName("name")
    public String name;

    @SerializedName("intro")
    public String intro;

    @SerializedName("notice")
    public String notice;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("more_info")
    public Map<String, String> moreInfo;

    /**
     * Copies name, intro, notice and avatar straight from the model, so null fields stay null. A
     * null discussion throws NullPointerException.
     */
    public static DiscussionUpdateRequest fromDiscussion(Discussion discussion) {
        DiscussionUpdateRequest request = new DiscussionUpdateRequest();
        request.name = discussion.mName;
        request.intro = discussion.mIntro;
        request.notice = discussion.mNotice;

        request.moreInfo = new HashMap<>();
        request.avatar = discussion.mAvatar;
        // The offset-adjusted current time is stored as its decimal string, because the map holds
        // only strings.
        request.moreInfo.put("time", String.valueOf(DateUtils.getCurrentTimeWithOffset()));

        return request;
    }
}
