/*
 * Bridges the no-toggle click callback of WorkplusSwitchCompat to
 * MessagePushSettingFragment.toggleVoice. The fragment method flips the voice switch and saves its
 * new state in OrgManager.
 */
package com.selnotro.atwork.modules.setting.fragment;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

final class VoiceToggleListener implements WorkplusSwitchCompat.OnNoToggleClickListener{
    private final MessagePushSettingFragment fragment;

    private VoiceToggleListener(MessagePushSettingFragment fragment) {
        this.fragment = fragment;
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(MessagePushSettingFragment fragment) {
      return new VoiceToggleListener(fragment);
    }

    @Override
    public void onClick() {
      fragment.toggleVoice();
    }
}
