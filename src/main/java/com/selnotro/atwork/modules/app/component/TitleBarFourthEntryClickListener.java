/*
 * Click handler for the fourth title bar entry. It holds the title bar and one entry config. On
 * each click it reports to the monitoring dispatcher first and then calls the title bar's
 * fourth-entry handler with that config and the clicked view.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.app.model.AppEntryConfig;

import java.util.ArrayList;
import java.util.List;

final class TitleBarFourthEntryClickListener implements View.OnClickListener {

    /**
     * The config is bound once through create, and every click on this listener acts on that same
     * entry.
     */
    private final AppEntryConfig item;
    private final WebTitleBarRightButtonView titleBar;

    private TitleBarFourthEntryClickListener(WebTitleBarRightButtonView titleBar, AppEntryConfig item) {
        this.titleBar = titleBar;
        this.item = item;
    }

    public static View.OnClickListener create(final WebTitleBarRightButtonView titleBar, final AppEntryConfig item) {
        return new TitleBarFourthEntryClickListener(titleBar, item);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/app/component/WebTitleBarRightButtonView$$Lambda$5", "onClick",
                "onClick(Landroid/view/View;)V");
        // Reporting happens before this, so the click is recorded even if the handler throws.
        titleBar.onFourthEntryClick(item, view);
    }
}
