/*
 * Bridges the no-toggle click callback of WorkplusSwitchCompat to
 * MessagePushSettingFragment.toggleShake. The fragment method flips the shake switch and saves its
 * new state in OrgManager.
 */
package com.selnotro.atwork.modules.setting.fragment;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

final class ShakeToggleListener implements WorkplusSwitchCompat.OnNoToggleClickListener{
    private final MessagePushSettingFragment fragment;

    private ShakeToggleListener(MessagePushSettingFragment fragment) {
        this.fragment = fragment;
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(MessagePushSettingFragment fragment) {
      return new ShakeToggleListener(fragment);
    }

    @Override
    public void onClick() {
      fragment.toggleShake();
    }
}
