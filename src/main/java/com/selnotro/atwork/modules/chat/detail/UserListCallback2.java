package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.api.sdk.user.UserApi;

import java.util.List;

/**
 * Receives a loaded user list and refreshes the member adapter with it.
 */
final class UserListCallback2 implements UserApi.UserListCallback {
    private final ChatInfoFragment fragment;

    private UserListCallback2(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static UserApi.UserListCallback create(ChatInfoFragment fragment) {
        return new UserListCallback2(fragment);
    }

    @Override
    public void onUsersLoaded(List list) {
        this.fragment.refreshMemberAdapter(list);
    }
}
