/*
 * Routes a dialog's positive action to the BaseFragment given to create, whose handleDialogConfirm
 * receives the dialog callbacks target; each instance serves only that fragment.
 */
package com.selnotro.atwork.support;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class TargetEventForwarder implements DialogCallbacks.PositiveListener {

    private final BaseFragment owner;

    private TargetEventForwarder(BaseFragment owner) {
        this.owner = owner;
    }

    public static DialogCallbacks.PositiveListener create(BaseFragment owner) {
        return new TargetEventForwarder(owner);
    }

    @Override
    public void onAction(DialogCallbacks target) {
        owner.handleDialogConfirm(target);
    }
}
