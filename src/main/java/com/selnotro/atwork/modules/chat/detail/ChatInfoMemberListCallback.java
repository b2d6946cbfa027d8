/*
 * Bridges a user-list load to the chat info fragment: create binds one fragment, and each
 * onUsersLoaded call passes the received list to that fragment's refreshMemberAdapter.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.api.sdk.user.UserApi;

import java.util.List;

/**
 * Receives a loaded user list and refreshes the member adapter with it.
 */
final class ChatInfoMemberListCallback implements UserApi.UserListCallback {
    private final ChatInfoFragment fragment;

    private ChatInfoMemberListCallback(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static UserApi.UserListCallback create(ChatInfoFragment fragment) {
        return new ChatInfoMemberListCallback(fragment);
    }

    @Override
    public void onUsersLoaded(List list) {
        // The raw List goes through unchanged, with no null or empty check here.
        this.fragment.refreshMemberAdapter(list);
    }
}
