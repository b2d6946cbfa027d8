/*
 * A negative-button listener for a CommonAlertDialog. It keeps the dialog given at creation and
 * hands it, with the callbacks, to the static FileDetailFragment.onDialogNegativeClick.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class DropboxSelectCallback implements DialogCallbacks.NegativeListener {

    private final CommonAlertDialog dialog;

    private DropboxSelectCallback(CommonAlertDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogCallbacks.NegativeListener create(CommonAlertDialog dialog) {
        return new DropboxSelectCallback(dialog);
    }


    @Override
    public void onAction(DialogCallbacks callbacks) {
        FileDetailFragment.onDialogNegativeClick(dialog, callbacks);
    }
}
