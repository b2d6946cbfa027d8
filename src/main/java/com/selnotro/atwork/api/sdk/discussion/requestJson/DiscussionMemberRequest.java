/*
 * Builds Gson request bodies that change discussion membership, with one static factory for each
 * operation. Each factory sets the ops value and only the fields that operation uses, so the
 * remaining fields stay null.
 */
package com.selnotro.atwork.api.sdk.discussion.requestJson;

import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiscussionMemberRequest {

    @SerializedName("ops")
    public MemberOperation operation;

    @SerializedName("members")
    public List<UserHandleInfo> members;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("avatar")
	public String mAvatar;

    @SerializedName("status")
    public String status;
    
    @SerializedName("inviter")
    public User inviter;

    @SerializedName("pin_code")
    public String pinCode;

    /**
     * Copies each handle into a new list, so later changes to the caller's list do not alter the
     * request. An empty list gives an empty members list, and a null list throws
     * NullPointerException in the loop.
     */
    public static DiscussionMemberRequest createJoin(List<UserHandleInfo> users) {
        DiscussionMemberRequest request = new DiscussionMemberRequest();
        request.operation = MemberOperation.JOIN;
        request.members = new ArrayList<>();
        for (UserHandleInfo user : users) {
            request.members.add(user);
        }
        return request;
    }
    
    /**
     * Invite carries the inviter and PIN code, and members stays null. A null user leaves avatar,
     * nickname and status null instead of failing.
     */
    public static DiscussionMemberRequest createInvite(User inviter, @Nullable UserHandleInfo user, String pinCode) {
    	DiscussionMemberRequest request = new DiscussionMemberRequest();
        request.inviter = inviter;
        request.operation = MemberOperation.INVITE;
        request.pinCode = pinCode;
        if(user != null) {
	        request.mAvatar = user.mAvatar;
	        request.nickname = user.mNickname;
	        request.status = user.mStatus;
        }
        return request;
    }

    /**
     * Kick wraps a single item into a one-element members list, copying only its id and domain id
     * into a fresh handle.
     */
    public static DiscussionMemberRequest createKick(ShowListItem user) {
        DiscussionMemberRequest request = new DiscussionMemberRequest();
        request.operation = MemberOperation.KICK;
        request.members = new ArrayList<>();
        UserHandleInfo userHandleInfo = new UserHandleInfo();
        userHandleInfo.mUserId = user.getId();
        userHandleInfo.mDomainId = user.getDomainId();
        request.members.add(userHandleInfo);
        return request;
    }

    /**
     * Gson writes these constants by name, so JOIN is sent as "JOIN" in the ops field.
     */
    public enum MemberOperation {
        JOIN,
        KICK,
        INVITE
    }
}
