/*
 * Gson request body for creating a discussion, holding a creator handle, a member handle list, and
 * name, intro and notice strings.
 */
package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscussionCreateRequest {

    @SerializedName("creator")
    public UserHandleInfo mCreator;

    @SerializedName("members")
    public List<UserHandleInfo> mMembers;

    /**
     * The text fields start as empty strings, so they are sent as "" rather than null when the
     * caller never sets them.
     */
    @SerializedName("name")
    public String mName = "";

    @SerializedName("intro")
    public String intro = "";

    @SerializedName("notice")
    public String notice = "";

}
