/*
 * Click handler for the third title bar entry. Each click is first reported to the monitoring
 * dispatcher, after which the config bound at creation and the clicked view go to the title bar's
 * third-entry handler.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.app.model.AppEntryConfig;

import java.util.ArrayList;
import java.util.List;

final class TitleBarThirdEntryClickListener implements View.OnClickListener {

    /**
     * The config never changes after create, so each click refers to the same entry.
     */
    private final AppEntryConfig item;
    private final WebTitleBarRightButtonView titleBar;

    private TitleBarThirdEntryClickListener(WebTitleBarRightButtonView titleBar, AppEntryConfig item) {
        this.titleBar = titleBar;
        this.item = item;
    }

    public static View.OnClickListener create(final WebTitleBarRightButtonView titleBar, final AppEntryConfig item) {
        return new TitleBarThirdEntryClickListener(titleBar, item);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/app/component/WebTitleBarRightButtonView$$Lambda$6", "onClick",
                "onClick(Landroid/view/View;)V");
        // Monitoring runs first, so this call failing does not lose the click record.
        titleBar.onThirdEntryClick(item, view);
    }
}
