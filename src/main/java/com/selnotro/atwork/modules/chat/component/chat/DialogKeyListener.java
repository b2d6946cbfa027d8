/*
 * Routes key events from an alert dialog to MicroVideoRecordingDialog.onAuthDialogKey. It passes
 * the CommonAlertDialog it was created with, together with the DialogInterface, key code and
 * KeyEvent that Android supplies.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final MicroVideoRecordingDialog dialog;
    private final CommonAlertDialog alertDialog;

    private DialogKeyListener(MicroVideoRecordingDialog microVideoRecordingDialog, CommonAlertDialog commonAlertDialog) {
        this.dialog = microVideoRecordingDialog;
        this.alertDialog = commonAlertDialog;
    }

    public static DialogInterface.OnKeyListener create(MicroVideoRecordingDialog microVideoRecordingDialog, CommonAlertDialog commonAlertDialog) {
        return new DialogKeyListener(microVideoRecordingDialog, commonAlertDialog);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // The result comes straight from onAuthDialogKey. Under Android's OnKeyListener rule, true
        // marks the key as handled, so the dialog's own handling of it, such as Back, is skipped.
        return this.dialog.onAuthDialogKey(this.alertDialog, dialogInterface, keyCode, event);
    }
}
