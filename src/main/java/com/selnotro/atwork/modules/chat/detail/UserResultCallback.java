/*
 * Adapts the fragment to ResultCallback. The result object is passed uncast and unchecked to
 * onWatermarkSettingsResult.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.manager.callback.ResultCallback;

final class UserResultCallback implements ResultCallback {
    private final ChatDetailFragment controller;

    private UserResultCallback(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static ResultCallback create(ChatDetailFragment controller) {
        return new UserResultCallback(controller);
    }

    @Override
    public void onResult(Object result) {
        // No cast here, unlike ShowListItemConsumer, so any type, including null, reaches the
        // fragment.
        this.controller.onWatermarkSettingsResult(result);
    }
}
