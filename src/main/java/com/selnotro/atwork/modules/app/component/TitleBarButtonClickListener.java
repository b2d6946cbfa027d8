/*
 * Adapts a title bar button callback into a view click handler. Each click is reported to the
 * monitoring dispatcher and then passed, with the clicked view, to a static method on the title
 * bar view.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class TitleBarButtonClickListener implements View.OnClickListener {

    private final WebTitleBarRightButtonView.ButtonClickListener listener;

    private TitleBarButtonClickListener(WebTitleBarRightButtonView.ButtonClickListener listener) {
        this.listener = listener;
    }

    public static View.OnClickListener create(final WebTitleBarRightButtonView.ButtonClickListener listener) {
        return new TitleBarButtonClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/app/component/WebTitleBarRightButtonView$$Lambda$10", "onClick",
                "onClick(Landroid/view/View;)V");
        // This is a static call: unlike the other listeners, this one holds no title bar instance,
        // only the callback given to create.
        WebTitleBarRightButtonView.onDropDownButtonClick(listener, view);
    }
}
