/*
 * Adapts the user API's list callback to the friends fragment: each list it receives is passed
 * unchanged to refreshList.
 */
package com.selnotro.atwork.modules.friend.listener;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

final class FriendsLoadedListener implements UserApi.UserListCallback {
    private final MyFriendsFragment fragment;

    private FriendsLoadedListener(MyFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public static UserApi.UserListCallback create(MyFriendsFragment fragment) {
        return new FriendsLoadedListener(fragment);
    }

    @Override
    public void onUsersLoaded(final List userList) {
        fragment.refreshList(userList);
    }
}
