package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

/**
 * Forwards the switch's no-toggle click to onReadOnlySwitchClick. Unlike the view click listeners
 * here, nothing is reported to the monitoring agent.
 */
final class RwSettingReadOnlyToggleListener implements WorkplusSwitchCompat.OnNoToggleClickListener {
    private final DropboxRWSettingFragment fragment;

    private RwSettingReadOnlyToggleListener(DropboxRWSettingFragment dropboxRWSettingFragment) {
        this.fragment = dropboxRWSettingFragment;
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static WorkplusSwitchCompat.OnNoToggleClickListener create(DropboxRWSettingFragment dropboxRWSettingFragment) {
        return new RwSettingReadOnlyToggleListener(dropboxRWSettingFragment);
    }

    @Override // com.selnotro.atwork.component.WorkplusSwitchCompat.OnNoToggleClickListener
    public void onClick() {
        this.fragment.onReadOnlySwitchClick();
    }
}
