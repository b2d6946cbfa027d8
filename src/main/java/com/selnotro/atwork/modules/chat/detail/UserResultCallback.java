package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.api.sdk.user.UserCallbacks;

final class UserResultCallback implements UserCallbacks.ResultListener {
    private final ChatDetailFragment controller;

    private UserResultCallback(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static UserCallbacks.ResultListener create(ChatDetailFragment controller) {
        return new UserResultCallback(controller);
    }

    /**
     * The untyped result goes to onWatermarkSettingsResult as is, with no cast and no null check.
     */
    @Override
    public void onResult(Object obj) {
        this.controller.onWatermarkSettingsResult(obj);
    }
}
