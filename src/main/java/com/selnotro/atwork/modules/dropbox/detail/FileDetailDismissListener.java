/*
 * Relays a dialog's dismiss event to FileDetailDismissHandler.onDialogDismiss, pairing the
 * platform's DialogInterface with a CommonAlertDialog fixed when create is called.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.content.DialogInterface;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;

final class FileDetailDismissListener implements DialogInterface.OnDismissListener {
    private final FileDetailDismissHandler handler;
    /**
     * Captured at creation so the handler receives this specific dialog object as well as the
     * generic interface the platform passes to onDismiss.
     */
    private final CommonAlertDialog dialog;

    private FileDetailDismissListener(FileDetailDismissHandler fileDetailDismissHandler, CommonAlertDialog commonAlertDialog) {
        this.handler = fileDetailDismissHandler;
        this.dialog = commonAlertDialog;
    }

    public static DialogInterface.OnDismissListener create(FileDetailDismissHandler fileDetailDismissHandler, CommonAlertDialog commonAlertDialog) {
        return new FileDetailDismissListener(fileDetailDismissHandler, commonAlertDialog);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.handler.onDialogDismiss(this.dialog, dialogInterface);
    }
}
