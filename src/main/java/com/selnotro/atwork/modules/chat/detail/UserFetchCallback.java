/*
 * Result callback that captures a user at creation and later passes that user, with the uncast
 * result, to the chat info fragment's onUserSettingLoaded.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.infrastructure.model.user.User;

final class UserFetchCallback implements ResultCallback {
    private final ChatInfoFragment fragment;

    /**
     * Held from creation so the result is delivered together with this user.
     */
    private final User user;

    private UserFetchCallback(ChatInfoFragment fragment, User user) {
        this.fragment = fragment;
        this.user = user;
    }

    public static ResultCallback create(ChatInfoFragment fragment, User user) {
        return new UserFetchCallback(fragment, user);
    }

    @Override
    public void onResult(Object result) {
        // The result stays an Object, so any type check is left to onUserSettingLoaded.
        this.fragment.onUserSettingLoaded(this.user, result);
    }
}
