/*
 * Switch listener that calls the chat info fragment's toggleWatermark on each reported click. It
 * is constructed only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

final class WatermarkSwitchListener implements WorkplusSwitchCompat.OnNoToggleClickListener {
    private final ChatInfoFragment fragment;

    private WatermarkSwitchListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(ChatInfoFragment fragment) {
        return new WatermarkSwitchListener(fragment);
    }

    @Override
    public void onClick() {
        // The callback carries no state, so the fragment gets none from this call.
        this.fragment.toggleWatermark();
    }
}
