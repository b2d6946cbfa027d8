/*
 * Negative-button callback that passes a CommonAlertDialog captured at creation and the pressed
 * dialog to the static DropboxFileFragment.handleUpdateAction, so it holds no fragment reference.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class DropboxUpdateCallback implements DialogCallbacks.NegativeListener {
    /**
     * Kept from create and passed first, ahead of the dialog that triggered the action.
     */
    private final CommonAlertDialog target;

    private DropboxUpdateCallback(CommonAlertDialog target) {
        this.target = target;
    }

    public static DialogCallbacks.NegativeListener create(CommonAlertDialog target) {
        return new DropboxUpdateCallback(target);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        DropboxFileFragment.handleUpdateAction(target, dialog);
    }
}
