/*
 * Forwards header clicks to MainActivity.onHeaderClick after reporting each click to
 * MobileDispatcher.
 */
package com.selnotro.atwork.modules.main.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class HeaderClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private HeaderClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new HeaderClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The clicked view goes into a one-element list and is reported with a fixed listener
        // identifier and signature before delegation.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/main/activity/MainActivity$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        activity.onHeaderClick(view);
    }
}
