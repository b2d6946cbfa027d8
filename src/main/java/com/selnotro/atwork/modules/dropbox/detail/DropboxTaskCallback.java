/*
 * Negative-button callback that passes a CommonAlertDialog captured at creation and the pressed
 * dialog to the static SortedByTypeDropboxFragment.handleDialogAction, so no fragment instance is
 * needed.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class DropboxTaskCallback implements DialogCallbacks.NegativeListener {
    /**
     * Fixed at creation, and possibly a different object from the dialog passed to onAction.
     */
    private final CommonAlertDialog target;

    private DropboxTaskCallback(CommonAlertDialog target) {
        this.target = target;
    }

    public static DialogCallbacks.NegativeListener create(CommonAlertDialog target) {
        return new DropboxTaskCallback(target);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        SortedByTypeDropboxFragment.handleDialogAction(target, dialog);
    }
}
