/*
 * Bridges a CommonAlertDialog's positive button to MicroVideoRecordingDialog. create pairs the
 * recording dialog with one alert dialog, and onAction hands that alert dialog plus the
 * DialogCallbacks it receives to onAuthDialogConfirm.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class ConfirmResultCallback implements DialogCallbacks.PositiveListener {
    private final MicroVideoRecordingDialog dialog;
    private final CommonAlertDialog alertDialog;

    private ConfirmResultCallback(MicroVideoRecordingDialog microVideoRecordingDialog, CommonAlertDialog commonAlertDialog) {
        this.dialog = microVideoRecordingDialog;
        this.alertDialog = commonAlertDialog;
    }

    public static DialogCallbacks.PositiveListener create(MicroVideoRecordingDialog microVideoRecordingDialog, CommonAlertDialog commonAlertDialog) {
        return new ConfirmResultCallback(microVideoRecordingDialog, commonAlertDialog);
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        // The alert dialog stored at creation is passed first, so each listener stays tied to the
        // one dialog it was made for.
        this.dialog.onAuthDialogConfirm(this.alertDialog, dialogCallbacks);
    }
}
