/*
 * Click handler for a title bar list button. Each click is first reported to the monitoring
 * dispatcher. The anchor view, the item list captured at creation and the clicked view are then
 * handed to the title bar, which reacts to the press.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class TitleBarActionClickListener implements View.OnClickListener {

    private final View anchorView;
    private final List items;
    private final WebTitleBarRightButtonView titleBar;

    private TitleBarActionClickListener(WebTitleBarRightButtonView titleBar, View anchorView, List items) {
        this.titleBar = titleBar;
        this.anchorView = anchorView;
        this.items = items;
    }

    public static View.OnClickListener create(WebTitleBarRightButtonView titleBar, View anchorView, List items) {
        return new TitleBarActionClickListener(titleBar, anchorView, items);
    }

    @Override
    public void onClick(View view) {
        // The dispatcher takes the handler's arguments as a list, so the clicked view is wrapped
        // before reporting. The strings identify the reported handler by class path, method name
        // and descriptor.
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/app/component/WebTitleBarRightButtonView$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        // Reporting comes first, so the click is recorded even if this call throws.
        titleBar.onItemListButtonClick(anchorView, items, view);
    }
}
