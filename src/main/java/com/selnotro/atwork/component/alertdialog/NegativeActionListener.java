/*
 * Click handler that setNegativeListener installs on the left button; it pairs the dialog with the
 * caller's NegativeListener.
 */
package com.selnotro.atwork.component.alertdialog;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class NegativeActionListener implements android.view.View.OnClickListener {

    private final CommonAlertDialog dialog;
    /**
     * Stored as given and invoked on every click.
     */
    private final DialogCallbacks.NegativeListener negativeListener;

    private NegativeActionListener(CommonAlertDialog dialog, DialogCallbacks.NegativeListener negativeListener) {
        this.dialog = dialog;
        this.negativeListener = negativeListener;
    }

    public static android.view.View.OnClickListener create(CommonAlertDialog dialog, DialogCallbacks.NegativeListener negativeListener) {
        return new NegativeActionListener(dialog, negativeListener);
    }

    @Override
    public void onClick(View v) {
        // The click is first passed to MobileDispatcher.monitorListener with the view in a list
        // and fixed strings; onNegativeClick then runs the listener and dismisses the dialog, in
        // that order.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/component/alertdialog/AtworkAlertDialog$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        dialog.onNegativeClick(negativeListener, v);
    }

}
