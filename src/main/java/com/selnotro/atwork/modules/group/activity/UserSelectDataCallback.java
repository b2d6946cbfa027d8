/*
 * Forwards a loaded user list from UserApi.UserListCallback to UserSelectActivity.onDataRefreshed
 * unchanged.
 */
package com.selnotro.atwork.modules.group.activity;

import java.util.List;

import com.selnotro.atwork.api.sdk.user.UserApi;

final class UserSelectDataCallback implements UserApi.UserListCallback {
    private final UserSelectActivity activity;

    private UserSelectDataCallback(UserSelectActivity activity) {
        this.activity = activity;
    }

    public static UserApi.UserListCallback create(UserSelectActivity activity) {
        return new UserSelectDataCallback(activity);
    }

    @Override
    public void onUsersLoaded(List users) {
        // The raw List is passed on as received, with no filtering or null check here.
        activity.onDataRefreshed(users);
    }
}
