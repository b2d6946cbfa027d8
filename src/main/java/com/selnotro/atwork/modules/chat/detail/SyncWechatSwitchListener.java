/*
 * Switch listener that forwards each reported click to the chat info fragment's toggleSyncWechat.
 * It is built only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

final class SyncWechatSwitchListener implements WorkplusSwitchCompat.OnNoToggleClickListener {
    private final ChatInfoFragment fragment;

    private SyncWechatSwitchListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(ChatInfoFragment fragment) {
        return new SyncWechatSwitchListener(fragment);
    }

    @Override
    public void onClick() {
        // Nothing is passed, so the fragment receives no switch state from this call.
        this.fragment.toggleSyncWechat();
    }
}
