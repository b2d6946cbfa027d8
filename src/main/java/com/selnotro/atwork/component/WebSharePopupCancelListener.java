/*
 * Forwards clicks on the web share popup's cancel text to WebSharePopupWindow.onCancelClick, which
 * dismisses the popup. The clicked view is first reported to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class WebSharePopupCancelListener implements View.OnClickListener {
    private final WebSharePopupWindow popup;

    private WebSharePopupCancelListener(WebSharePopupWindow popup) {
        this.popup = popup;
    }

    public static View.OnClickListener create(WebSharePopupWindow popup) {
        return new WebSharePopupCancelListener(popup);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/component/WebSharePopupWindow$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        WebSharePopupCancelListener .this.popup.onCancelClick(v);
    }
}
