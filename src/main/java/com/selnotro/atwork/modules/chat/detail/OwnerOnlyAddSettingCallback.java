/*
 * Result callback that remembers a config key from creation. When a result arrives, it casts it to
 * ConfigSetting and passes key and setting to the chat info fragment's onOwnerOnlyAddLoaded.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.manager.callback.ResultCallback;

final class OwnerOnlyAddSettingCallback implements ResultCallback {
    private final ChatInfoFragment fragment;

    /**
     * Returned unchanged with the result, so each callback reports the key it was created with.
     */
    private final long configKey;

    private OwnerOnlyAddSettingCallback(ChatInfoFragment fragment, long configKey) {
        this.fragment = fragment;
        this.configKey = configKey;
    }

    public static ResultCallback create(ChatInfoFragment fragment, long configKey) {
        return new OwnerOnlyAddSettingCallback(fragment, configKey);
    }

    @Override
    public void onResult(Object result) {
        // A result that is not a ConfigSetting makes the cast throw ClassCastException. A null
        // result goes through as null.
        this.fragment.onOwnerOnlyAddLoaded(this.configKey, (ConfigSetting) result);
    }
}
