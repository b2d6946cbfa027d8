/*
 * Click handler for the sixth title bar entry. One entry config is bound to the title bar view.
 * Each click is reported to the monitoring dispatcher before the title bar's sixth-entry handler
 * receives that config and the clicked view.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.app.model.AppEntryConfig;

import java.util.ArrayList;
import java.util.List;

final class TitleBarSixthEntryClickListener implements View.OnClickListener {

    /**
     * The entry config is fixed when create is called and reused for every click.
     */
    private final AppEntryConfig item;
    private final WebTitleBarRightButtonView titleBar;

    private TitleBarSixthEntryClickListener(WebTitleBarRightButtonView titleBar, AppEntryConfig item) {
        this.titleBar = titleBar;
        this.item = item;
    }

    public static View.OnClickListener create(final WebTitleBarRightButtonView titleBar, final AppEntryConfig item) {
        return new TitleBarSixthEntryClickListener(titleBar, item);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/app/component/WebTitleBarRightButtonView$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        // The report precedes this call, so the click is recorded even if the handler throws.
        titleBar.onSixthEntryClick(item, view);
    }
}
