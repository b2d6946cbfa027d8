/*
 * Switch listener that calls the chat info fragment's onSetTopClick on each reported click. It is
 * built only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

final class SetTopSwitchListener implements WorkplusSwitchCompat.OnNoToggleClickListener {
    private final ChatInfoFragment fragment;

    private SetTopSwitchListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(ChatInfoFragment fragment) {
        return new SetTopSwitchListener(fragment);
    }

    @Override
    public void onClick() {
        // The parameterless callback gives the fragment no switch state.
        this.fragment.onSetTopClick();
    }
}
