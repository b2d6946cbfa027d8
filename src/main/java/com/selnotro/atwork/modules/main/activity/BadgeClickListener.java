/*
 * Forwards badge clicks to MainActivity.onBadgeClick after reporting each click to
 * MobileDispatcher.
 */
package com.selnotro.atwork.modules.main.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BadgeClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private BadgeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new BadgeClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The clicked view goes into a one-element list that is reported with a fixed listener
        // identifier and signature before the activity handles it.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/main/activity/MainActivity$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        activity.onBadgeClick(view);
    }
}
