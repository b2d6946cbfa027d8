package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

/**
 * Forwards the switch's no-toggle click to onReadWriteSwitchClick. Unlike the view click listeners
 * here, nothing is reported to the monitoring agent.
 */
final class RwSettingReadWriteToggleListener implements WorkplusSwitchCompat.OnNoToggleClickListener {
    private final DropboxRWSettingFragment fragment;

    private RwSettingReadWriteToggleListener(DropboxRWSettingFragment dropboxRWSettingFragment) {
        this.fragment = dropboxRWSettingFragment;
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static WorkplusSwitchCompat.OnNoToggleClickListener create(DropboxRWSettingFragment dropboxRWSettingFragment) {
        return new RwSettingReadWriteToggleListener(dropboxRWSettingFragment);
    }

    @Override // com.selnotro.atwork.component.WorkplusSwitchCompat.OnNoToggleClickListener
    public void onClick() {
        this.fragment.onReadWriteSwitchClick();
    }
}
