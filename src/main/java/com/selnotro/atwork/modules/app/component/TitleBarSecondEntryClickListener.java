/*
 * Click handler for the second title bar entry. Each click is recorded with the monitoring
 * dispatcher. The entry config captured at creation and the clicked view are then passed to the
 * title bar's second-entry handler.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.app.model.AppEntryConfig;

import java.util.ArrayList;
import java.util.List;

final class TitleBarSecondEntryClickListener implements View.OnClickListener {

    /**
     * The config is final and set only by create, so the listener cannot be pointed at a different
     * entry.
     */
    private final AppEntryConfig item;
    private final WebTitleBarRightButtonView titleBar;

    private TitleBarSecondEntryClickListener(WebTitleBarRightButtonView titleBar, AppEntryConfig item) {
        this.titleBar = titleBar;
        this.item = item;
    }

    public static View.OnClickListener create(final WebTitleBarRightButtonView titleBar, final AppEntryConfig item) {
        return new TitleBarSecondEntryClickListener(titleBar, item);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/app/component/WebTitleBarRightButtonView$$Lambda$7", "onClick",
                "onClick(Landroid/view/View;)V");
        // This comes after the report, so a failure here does not stop the click being logged.
        titleBar.onSecondEntryClick(item, view);
    }
}
