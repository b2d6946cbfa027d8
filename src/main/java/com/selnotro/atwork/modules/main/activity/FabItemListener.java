/*
 * Relays the menu item type chosen in MainFabAdapter to MainActivity.onFabItemClick, without a
 * reporting step.
 */
package com.selnotro.atwork.modules.main.activity;

import com.selnotro.atwork.modules.main.adapter.MainFabAdapter;
import com.selnotro.atwork.modules.main.model.MainMenuItem;

final class FabItemListener implements MainFabAdapter.OnFabItemClickListener {
    private final MainActivity activity;

    private FabItemListener(MainActivity activity) {
        this.activity = activity;
    }

    public static MainFabAdapter.OnFabItemClickListener create(MainActivity activity) {
        return new FabItemListener(activity);
    }

    @Override
    public void onItemClick(MainMenuItem.MenuItemType menuItemType) {
        // Only the activity is held, so one instance can serve every item; the type comes with
        // each click.
        activity.onFabItemClick(menuItemType);
    }
}
