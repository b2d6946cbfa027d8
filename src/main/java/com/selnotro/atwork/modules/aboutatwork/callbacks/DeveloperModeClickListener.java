/*
 * Wraps a DeveloperModePopupWindow in a click listener: each click first goes to
 * MobileDispatcher.monitorListener with the view and a method label, then to the popup's
 * dismissDialog.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DeveloperModeClickListener implements View.OnClickListener {

    private final DeveloperModePopupWindow popupWindow;

    private DeveloperModeClickListener(DeveloperModePopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }


    /**
     * Factory that hides the private constructor, so callers get the listener typed only as
     * View.OnClickListener.
     */
    public static View.OnClickListener create(DeveloperModePopupWindow popupWindow){
        return new DeveloperModeClickListener(popupWindow);
    }

    @Override
    public void onClick(View v) {
        // reports the click to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/aboutatwork/fragment/DeveloperModeDialog$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        popupWindow.dismissDialog(v);
    }
}
