/*
 * Click listener for an AppItemView's remove control: each click is reported to MobileDispatcher
 * with the clicked view and a listener descriptor, then passed to confirmRemove.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AppItemRemoveClickListener implements View.OnClickListener {
    private final AppItemView appItemView;

    private AppItemRemoveClickListener(AppItemView appItemView) {
        this.appItemView = appItemView;
    }

    public static View.OnClickListener create(AppItemView appItemView) {
        return new AppItemRemoveClickListener(appItemView);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Reporting runs before confirmRemove, so the click is recorded even if confirmRemove
        // throws.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/app/component/AppItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        this.appItemView.confirmRemove(view);
    }
}
