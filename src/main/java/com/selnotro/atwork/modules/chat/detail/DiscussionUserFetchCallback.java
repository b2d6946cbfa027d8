package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.api.sdk.user.UserDataApi;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * Receives a user-data result for a discussion and passes it on with the discussion captured at
 * creation.
 */
final class DiscussionUserFetchCallback implements UserDataApi.ApiCallback {
    private final ChatInfoFragment fragment;

    private final Discussion discussion;

    private DiscussionUserFetchCallback(ChatInfoFragment fragment, Discussion discussion) {
        this.fragment = fragment;
        this.discussion = discussion;
    }

    public static UserDataApi.ApiCallback create(ChatInfoFragment fragment, Discussion discussion) {
        return new DiscussionUserFetchCallback(fragment, discussion);
    }

    @Override
    public void onSuccess(Object obj) {
        this.fragment.onDiscussionSettingsLoaded(this.discussion, obj);
    }
}
