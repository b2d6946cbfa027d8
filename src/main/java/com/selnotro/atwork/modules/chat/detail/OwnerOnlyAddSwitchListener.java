/*
 * Switch listener that calls the chat info fragment's toggleOwnerOnlyAdd on every reported click.
 * It is constructed only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

final class OwnerOnlyAddSwitchListener implements WorkplusSwitchCompat.OnNoToggleClickListener {
    private final ChatInfoFragment fragment;

    private OwnerOnlyAddSwitchListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(ChatInfoFragment fragment) {
        return new OwnerOnlyAddSwitchListener(fragment);
    }

    @Override
    public void onClick() {
        // No argument is passed, so the fragment gets no switch state from this call.
        this.fragment.toggleOwnerOnlyAdd();
    }
}
