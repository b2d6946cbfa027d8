/*
 * Passes a CommonAlertDialog's positive-button action to AppFragment's static
 * handleLocalAppDialogAction. It sends the dialog captured at creation together with the callbacks
 * object the dialog supplies, and it holds no fragment instance.
 */
package com.selnotro.atwork.modules.app.fragment;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class AppFragmentCallbackListener implements DialogCallbacks.PositiveListener {
    private final CommonAlertDialog dialog;

    private AppFragmentCallbackListener(CommonAlertDialog commonAlertDialog) {
        this.dialog = commonAlertDialog;
    }

    public static DialogCallbacks.PositiveListener create(CommonAlertDialog commonAlertDialog) {
        return new AppFragmentCallbackListener(commonAlertDialog);
    }

    public void onAction(DialogCallbacks dialogCallbacks) {
        AppFragment.handleLocalAppDialogAction(this.dialog, dialogCallbacks);
    }
}
