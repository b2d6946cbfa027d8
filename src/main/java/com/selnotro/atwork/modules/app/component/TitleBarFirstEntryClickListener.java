/*
 * Click handler for the first title bar entry. It ties one entry config to the title bar view,
 * reports every click to the monitoring dispatcher and then forwards the config and clicked view
 * to the title bar's first-entry handler.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.app.model.AppEntryConfig;

import java.util.ArrayList;
import java.util.List;

final class TitleBarFirstEntryClickListener implements View.OnClickListener {

    /**
     * The config is captured when create is called and never replaced, so a changed entry needs a
     * new listener.
     */
    private final AppEntryConfig item;
    private final WebTitleBarRightButtonView titleBar;

    private TitleBarFirstEntryClickListener(WebTitleBarRightButtonView titleBar, AppEntryConfig item) {
        this.titleBar = titleBar;
        this.item = item;
    }

    public static View.OnClickListener create(final WebTitleBarRightButtonView titleBar, final AppEntryConfig item) {
        return new TitleBarFirstEntryClickListener(titleBar, item);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/app/component/WebTitleBarRightButtonView$$Lambda$8", "onClick",
                "onClick(Landroid/view/View;)V");
        // This runs after the monitoring report, so the click is logged even if this call throws.
        titleBar.onFirstEntryClick(item, view);
    }
}
