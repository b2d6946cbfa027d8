/*
 * Connects the VPN row's no-toggle switch click to MeFunctionsAdapter. One instance is created for
 * each bind in setupVpnSwitch, holding the item view that was just bound.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView;

final class SwitchClickListener implements WorkplusSwitchCompat.OnNoToggleClickListener {
    private final MeFunctionsAdapter adapter;
    private final MeFunctionsItemView itemView;

    private SwitchClickListener(MeFunctionsAdapter adapter, MeFunctionsItemView itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    @Override
    public void onClick() {
        // The switch is not toggled by this click; onVpnSwitchToggled reads isChecked() to decide
        // between login and logout.
        adapter.onVpnSwitchToggled(itemView);
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(MeFunctionsAdapter adapter, MeFunctionsItemView itemView) {
        return new SwitchClickListener(adapter, itemView);
    }
}
