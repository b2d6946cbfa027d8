/*
 * Negative-button listener for a CommonAlertDialog: it keeps the dialog passed to create and, when
 * the negative action fires, passes that dialog with the callback object to the static
 * AppItemView.cancelInstallDialog.
 */
package com.selnotro.atwork.modules.app.component;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks.NegativeListener;

final class AppItemHandlerBridge implements NegativeListener {
    private final CommonAlertDialog dialog;

    private AppItemHandlerBridge(CommonAlertDialog commonAlertDialog) {
        this.dialog = commonAlertDialog;
    }

    public static NegativeListener create(CommonAlertDialog commonAlertDialog) {
        return new AppItemHandlerBridge(commonAlertDialog);
    }

    @Override // com.selnotro.atwork.component.alertdialog.DialogCallbacks.NegativeListener
    public void onAction(DialogCallbacks dialogCallbacks) {
        // The dialog used is the one captured in create; the callback object is forwarded
        // alongside it untouched.
        AppItemView.cancelInstallDialog(this.dialog, dialogCallbacks);
    }
}
