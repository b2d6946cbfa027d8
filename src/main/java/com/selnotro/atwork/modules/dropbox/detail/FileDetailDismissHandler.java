package com.selnotro.atwork.modules.dropbox.detail;

import android.content.DialogInterface;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;

/**
 * Told when a dialog of the file detail screen is dismissed, with the dialog that closed.
 */
interface FileDetailDismissHandler {
    void onDialogDismiss(CommonAlertDialog dialog, DialogInterface dialogInterface);
}
