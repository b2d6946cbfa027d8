/*
 * Long-click listener for an AppItemView: each long press is reported to MobileDispatcher with the
 * pressed view and a listener descriptor, then handed to onLongPress.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AppItemLongClickListener implements View.OnLongClickListener {
    private final AppItemView appItemView;

    private AppItemLongClickListener(AppItemView appItemView) {
        this.appItemView = appItemView;
    }

    public static View.OnLongClickListener create(AppItemView appItemView) {
        return new AppItemLongClickListener(appItemView);
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/app/component/AppItemView$$Lambda$2", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // Whatever onLongPress returns becomes the long-click result; under Android's contract,
        // true marks the event consumed, so no ordinary click follows it.
        return this.appItemView.onLongPress(view);
    }
}
