/*
 * Forwards a home tab click to MainActivity.onHomeTabClick together with the tab view the listener
 * was made for, after reporting the click to MobileDispatcher.
 */
package com.selnotro.atwork.modules.main.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.ItemHomeTabView;

import java.util.ArrayList;
import java.util.List;

final class HomeTabClickListener implements View.OnClickListener {
    private final MainActivity activity;
    /**
     * This is fixed per instance, so each tab needs its own listener; the clicked view is passed
     * separately.
     */
    private final ItemHomeTabView tabView;

    private HomeTabClickListener(MainActivity activity, ItemHomeTabView tabView) {
        this.activity = activity;
        this.tabView = tabView;
    }

    public static View.OnClickListener create(MainActivity activity, ItemHomeTabView tabView) {
        return new HomeTabClickListener(activity, tabView);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The view is reported in a one-element list before the activity handles the click.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/main/activity/MainActivity$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        activity.onHomeTabClick(tabView, view);
    }
}
