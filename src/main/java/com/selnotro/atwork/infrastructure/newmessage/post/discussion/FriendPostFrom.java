package com.selnotro.atwork.infrastructure.newmessage.post.discussion;

import com.selnotro.atwork.infrastructure.newmessage.UserProfile;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.NotifyPost;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Notice (notice_type FRIEND) about a friend request, shown in the session whose identifier is
 * FROM. Body keys: operation and addresser {user_id, domain_id, name, avatar}.
 */
public class FriendPostFrom extends NotifyPost {

    public static final String NOTICE_TYPE = "FRIEND";

    /**
     * Identifier of the session these notices are collected in.
     */
    public static final String FROM = "FRIEND_HELPER";

    @Expose
    public String mOperation;

    @Expose
    public UserProfile mAddresser;

    public static FriendPostFrom fromMap(Map<String, Object> map) {
        FriendPostFrom post = new FriendPostFrom();
        post.parseFromMap(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        post.mOperation = getString(body, "operation");
        post.mAddresser = null == body ? new UserProfile() : UserProfile.fromMap(body.get("addresser"));
        return post;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "operation", mOperation);
        if (null != mAddresser) {
            body.put("addresser", mAddresser.toMap());
        }
        return body;
    }
}
