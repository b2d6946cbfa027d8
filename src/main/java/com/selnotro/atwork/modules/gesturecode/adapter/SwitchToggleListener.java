/*
 * Bridges a row's switch to the adapter. A click that the switch does not turn into a toggle is
 * passed, together with its row, to GestureCodeAdapter.toggleSwitch, which flips the switch and
 * schedules the next screen.
 */
package com.selnotro.atwork.modules.gesturecode.adapter;

import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.modules.common.component.CommonItemView;

final class SwitchToggleListener implements WorkplusSwitchCompat.OnNoToggleClickListener {
    private final GestureCodeAdapter adapter;
    /**
     * The row is kept so that toggleSwitch can read and flip its switch and post the delayed task
     * on it.
     */
    private final CommonItemView itemView;

    private SwitchToggleListener(GestureCodeAdapter adapter, CommonItemView itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(GestureCodeAdapter adapter, CommonItemView itemView) {
        return new SwitchToggleListener(adapter, itemView);
    }

    @Override
    public void onClick() {
        adapter.toggleSwitch(itemView);
    }
}
