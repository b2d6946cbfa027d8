/*
 * Click handler that setPositiveListener installs on the right button; it pairs the dialog with
 * the caller's PositiveListener.
 */
package com.selnotro.atwork.component.alertdialog;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class PositiveActionListener implements android.view.View.OnClickListener {

    private final CommonAlertDialog dialog;
    /**
     * Stored as given and invoked on every click.
     */
    private final DialogCallbacks.PositiveListener positiveListener;

    private PositiveActionListener(CommonAlertDialog dialog, DialogCallbacks.PositiveListener positiveListener) {
        this.dialog = dialog;
        this.positiveListener = positiveListener;
    }

    public static android.view.View.OnClickListener create(CommonAlertDialog dialog, DialogCallbacks.PositiveListener positiveListener) {
        return new PositiveActionListener(dialog, positiveListener);
    }

    @Override
    public void onClick(View v) {
        // The click is first passed to MobileDispatcher.monitorListener with the view in a list
        // and fixed strings; onPositiveClick then runs the listener and dismisses the dialog, in
        // that order.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/component/alertdialog/AtworkAlertDialog$$Lambda$4", "onClick",
                "onClick(Landroid/view/View;)V");
        dialog.onPositiveClick(positiveListener, v);
    }

}
