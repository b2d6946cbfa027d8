/*
 * Bridges the no-toggle click callback of WorkplusSwitchCompat to
 * MessagePushSettingFragment.toggleNotice. The fragment method, not the switch, flips the checked
 * state and saves it.
 */
package com.selnotro.atwork.modules.setting.fragment;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

final class NoticeToggleListener implements WorkplusSwitchCompat.OnNoToggleClickListener{
    private final MessagePushSettingFragment fragment;

    private NoticeToggleListener(MessagePushSettingFragment fragment) {
        this.fragment = fragment;
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(MessagePushSettingFragment fragment) {
      return new NoticeToggleListener(fragment);
    }

    @Override
    public void onClick() {
      fragment.toggleNotice();
    }
}
