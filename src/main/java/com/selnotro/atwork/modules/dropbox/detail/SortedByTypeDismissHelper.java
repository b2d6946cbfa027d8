package com.selnotro.atwork.modules.dropbox.detail;

import android.content.DialogInterface;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.model.Dropbox;

/**
 * Told when the dialog about one file of the by-type list (giving up its failed upload) closes.
 */
interface SortedByTypeDismissHelper {
    void handleDismiss(CommonAlertDialog dialog, Dropbox dropbox, DialogInterface dialogInterface);
}
