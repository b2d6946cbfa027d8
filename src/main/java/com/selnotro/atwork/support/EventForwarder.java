/*
 * Adapts a dialog's positive action to the activity given to create: each onAction call hands the
 * dialog callbacks target straight to that activity's handleDialogConfirm.
 */
package com.selnotro.atwork.support;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class EventForwarder implements DialogCallbacks.PositiveListener {

    private final AtworkBaseActivity activity;

    private EventForwarder(AtworkBaseActivity activity) {
        this.activity = activity;
    }

    public static DialogCallbacks.PositiveListener create(AtworkBaseActivity activity) {
        return new EventForwarder(activity);
    }

    @Override
    public void onAction(DialogCallbacks target) {
        activity.handleDialogConfirm(target);
    }
}
