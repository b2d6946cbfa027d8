/*
 * Result callback that captures a config key and a discussion when it is created. When the result
 * arrives, it hands both, together with the loaded setting, to the chat info fragment's
 * onMemberModeLoaded. Each instance therefore ties one result to the key and discussion it was
 * made for.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.manager.callback.ResultCallback;

final class DiscussionConfigLoadCallback implements ResultCallback {
    private final ChatInfoFragment fragment;

    /**
     * Stored at creation and passed back unchanged with whatever result arrives.
     */
    private final long configKey;

    /**
     * Held by reference until onResult fires, so the fragment receives the same Discussion object
     * the caller supplied.
     */
    private final Discussion discussion;

    private DiscussionConfigLoadCallback(ChatInfoFragment fragment, long configKey, Discussion discussion) {
        this.fragment = fragment;
        this.configKey = configKey;
        this.discussion = discussion;
    }

    public static ResultCallback create(ChatInfoFragment fragment, long configKey, Discussion discussion) {
        return new DiscussionConfigLoadCallback(fragment, configKey, discussion);
    }

    @Override
    public void onResult(Object result) {
        // The cast throws ClassCastException if the result is anything other than a ConfigSetting.
        // A null result passes the cast and reaches the fragment as null.
        this.fragment.onMemberModeLoaded(this.configKey, this.discussion, (ConfigSetting) result);
    }
}
