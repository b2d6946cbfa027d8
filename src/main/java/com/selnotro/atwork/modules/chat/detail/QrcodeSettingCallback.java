package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.manager.ConfigSettingManager;

/**
 * Receives the QR code setting and passes it on with the key given at creation.
 */
final class QrcodeSettingCallback implements ConfigSettingManager.ResultCallback {
    private final ChatInfoFragment fragment;

    private final long configKey;

    private QrcodeSettingCallback(ChatInfoFragment fragment, long configKey) {
        this.fragment = fragment;
        this.configKey = configKey;
    }

    public static ConfigSettingManager.ResultCallback create(ChatInfoFragment fragment, long configKey) {
        return new QrcodeSettingCallback(fragment, configKey);
    }

    @Override
    public void onResult(Object obj) {
        this.fragment.onQrcodeSettingLoaded(this.configKey, (ConfigSetting) obj);
    }
}
