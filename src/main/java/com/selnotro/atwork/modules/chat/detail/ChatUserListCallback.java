/*
 * Binds a ChatUserTask and a User at creation. When the user list arrives, both go to
 * applyUserList, with the bound user first and the loaded list second.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

final class ChatUserListCallback implements UserApi.UserListCallback {
    private final ChatDetailFragment.ChatUserTask task;
    /**
     * Fixed at creation, so every list delivered to this callback is applied against the same
     * user.
     */
    private final User targetUser;

    private ChatUserListCallback(ChatDetailFragment.ChatUserTask task, User user) {
        this.task = task;
        this.targetUser = user;
    }

    public static UserApi.UserListCallback create(ChatDetailFragment.ChatUserTask task, User user) {
        return new ChatUserListCallback(task, user);
    }

    @Override
    public void onUsersLoaded(List list) {
        // The list is untyped and is passed on without checks or copying.
        this.task.applyUserList(this.targetUser, list);
    }
}
