/*
 * Receives the user list from the contact-visibility fetch that setupAvatarList starts.
 * refreshAdapter ignores the list and only redraws the existing adapter.
 */
package com.selnotro.atwork.modules.voip.history;

import com.selnotro.atwork.api.sdk.user.UserApi;

import java.util.List;

final class UserListRefreshCallback implements UserApi.UserListCallback {
    private final VoipSelectModeFragment fragment;

    private UserListRefreshCallback(VoipSelectModeFragment fragment) {
        this.fragment = fragment;
    }

    public static UserApi.UserListCallback create(VoipSelectModeFragment fragment) {
        return new UserListRefreshCallback(fragment);
    }

    @Override
    public void onUsersLoaded(List userList) {
        fragment.refreshAdapter(userList);
    }
}
