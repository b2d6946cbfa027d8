/*
 * Gson model pairing a discussion id with the users selected as its members; the member list
 * starts empty when the JSON omits members_selected.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiscussionMembers {
    @SerializedName("discussion_id")
    public String discussionId;

    @SerializedName("members_selected")
    public List<User> membersSelected = new ArrayList<>();
}
