/*
 * Receives the users from the visibility fetch and passes them to the fragment's onUsersUpdated,
 * which only redraws its list.
 */
package com.selnotro.atwork.modules.bing.fragment;

import java.util.List;

import com.selnotro.atwork.api.sdk.user.UserApi;

final class UserListCallback implements UserApi.UserListCallback {
    private final ContactCommonListFragment fragment;

    private UserListCallback(final ContactCommonListFragment fragment) {
        this.fragment = fragment;
    }

    public static UserApi.UserListCallback create(final ContactCommonListFragment fragment) {
        return new UserListCallback(fragment);
    }

    @Override
    public void onUsersLoaded(final List users) {
        // The raw list is passed on without checking its element types.
        this.fragment.onUsersUpdated(users);
    }
}
