/*
 * Pairs a discussion, captured at creation, with the result of a later fetch. It passes both to
 * the chat info fragment's onDiscussionSettingsLoaded and is built only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

final class DiscussionUserFetchCallback implements ResultCallback {
    private final ChatInfoFragment fragment;

    /**
     * Kept from creation so the result can be matched with this discussion when it arrives.
     */
    private final Discussion discussion;

    private DiscussionUserFetchCallback(ChatInfoFragment fragment, Discussion discussion) {
        this.fragment = fragment;
        this.discussion = discussion;
    }

    public static ResultCallback create(ChatInfoFragment fragment, Discussion discussion) {
        return new DiscussionUserFetchCallback(fragment, discussion);
    }

    @Override
    public void onResult(Object result) {
        // The result is passed on uncast as Object, so any type check is left to
        // onDiscussionSettingsLoaded.
        this.fragment.onDiscussionSettingsLoaded(this.discussion, result);
    }
}
