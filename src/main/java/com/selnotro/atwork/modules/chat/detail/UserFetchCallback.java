package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.api.sdk.user.UserDataApi;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * Receives the result of a user-data request and passes it on together with the user captured at
 * creation.
 */
final class UserFetchCallback implements UserDataApi.ApiCallback {
    private final ChatInfoFragment fragment;

    private final User user;

    private UserFetchCallback(ChatInfoFragment fragment, User user) {
        this.fragment = fragment;
        this.user = user;
    }

    public static UserDataApi.ApiCallback create(ChatInfoFragment fragment, User user) {
        return new UserFetchCallback(fragment, user);
    }

    @Override
    public void onSuccess(Object obj) {
        this.fragment.onUserSettingLoaded(this.user, obj);
    }
}
