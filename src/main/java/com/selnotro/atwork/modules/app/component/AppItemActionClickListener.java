/*
 * Click listener for an AppItemView's action view: each click is first reported to
 * MobileDispatcher with the clicked view and a listener descriptor, then handed to the item view's
 * onItemClick.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AppItemActionClickListener implements View.OnClickListener {
    private final AppItemView appItemView;

    private AppItemActionClickListener(AppItemView appItemView) {
        this.appItemView = appItemView;
    }

    public static View.OnClickListener create(AppItemView appItemView) {
        return new AppItemActionClickListener(appItemView);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The strings give a class path, the method name and its JVM signature (takes a View,
        // returns void); reporting runs before delegation.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/app/component/AppItemView$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        this.appItemView.onItemClick(view);
    }
}
