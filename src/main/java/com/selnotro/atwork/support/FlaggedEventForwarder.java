/*
 * Forwards a dialog's positive action to the activity given to create, passing along a boolean
 * fixed at creation together with the target to handleFlaggedDialogConfirm.
 */
package com.selnotro.atwork.support;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class FlaggedEventForwarder implements DialogCallbacks.PositiveListener {

    private final AtworkBaseActivity activity;
    /**
     * Set once per instance; a dialog that needs the other value gets its own forwarder from
     * create.
     */
    private final boolean flag;

    private FlaggedEventForwarder(AtworkBaseActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    public static DialogCallbacks.PositiveListener create(AtworkBaseActivity activity, boolean flag) {
        return new FlaggedEventForwarder(activity, flag);
    }

    @Override
    public void onAction(DialogCallbacks target) {
        activity.handleFlaggedDialogConfirm(flag, target);
    }
}
