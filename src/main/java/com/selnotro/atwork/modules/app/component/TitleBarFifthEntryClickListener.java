/*
 * Click handler for the fifth title bar entry. It binds one entry config to the title bar, reports
 * each click to the monitoring dispatcher and then lets the title bar act on that config and the
 * clicked view.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.app.model.AppEntryConfig;

import java.util.ArrayList;
import java.util.List;

final class TitleBarFifthEntryClickListener implements View.OnClickListener {

    /**
     * The entry config is fixed at creation, so a listener made for one entry keeps acting on that
     * config until the view is given a new listener.
     */
    private final AppEntryConfig item;
    private final WebTitleBarRightButtonView titleBar;

    private TitleBarFifthEntryClickListener(WebTitleBarRightButtonView titleBar, AppEntryConfig item) {
        this.titleBar = titleBar;
        this.item = item;
    }

    public static View.OnClickListener create(final WebTitleBarRightButtonView titleBar, final AppEntryConfig item) {
        return new TitleBarFifthEntryClickListener(titleBar, item);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/app/component/WebTitleBarRightButtonView$$Lambda$4", "onClick",
                "onClick(Landroid/view/View;)V");
        // The click is reported before this call, so it is recorded even if the title bar handling
        // fails.
        titleBar.onFifthEntryClick(item, view);
    }
}
