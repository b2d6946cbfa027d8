/*
 * Default click handler for the dialog's left button, created by bindClickListeners.
 */
package com.selnotro.atwork.component.alertdialog;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftButtonListener implements android.view.View.OnClickListener {

    private final CommonAlertDialog dialog;

    private LeftButtonListener(CommonAlertDialog dialog) {
        this.dialog = dialog;
    }

    public static android.view.View.OnClickListener create(CommonAlertDialog dialog) {
        return new LeftButtonListener(dialog);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to MobileDispatcher.monitorListener, with the clicked view in a list
        // and three fixed strings, then hands off to onLeftClick, which dismisses the dialog.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/component/alertdialog/AtworkAlertDialog$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        dialog.onLeftClick(v);
    }
}
