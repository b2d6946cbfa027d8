/*
 * Result callback that carries a config key from creation. It casts the loaded result to
 * ConfigSetting and hands key and setting to the chat info fragment's onQrcodeSettingLoaded.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.manager.callback.ResultCallback;

final class QrcodeSettingCallback implements ResultCallback {
    private final ChatInfoFragment fragment;

    /**
     * Echoed back unchanged alongside the result.
     */
    private final long configKey;

    private QrcodeSettingCallback(ChatInfoFragment fragment, long configKey) {
        this.fragment = fragment;
        this.configKey = configKey;
    }

    public static ResultCallback create(ChatInfoFragment fragment, long configKey) {
        return new QrcodeSettingCallback(fragment, configKey);
    }

    @Override
    public void onResult(Object result) {
        // A non-ConfigSetting result raises ClassCastException. A null result is forwarded as
        // null.
        this.fragment.onQrcodeSettingLoaded(this.configKey, (ConfigSetting) result);
    }
}
