/*
 * Single shared negative-button listener. Despite the name, it does act: it hands the dialog
 * object to the static ChatDetailFragment.dismissDialog.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class ResultNoOpCallback implements DialogCallbacks.NegativeListener {
    private static final ResultNoOpCallback instance = new ResultNoOpCallback();

    private ResultNoOpCallback() {
    }

    public static DialogCallbacks.NegativeListener getInstance() {
        return instance;
    }

    @Override
    public void onAction(DialogCallbacks dialogClick) {
        // Static call, so no fragment instance is needed and one instance serves every dialog.
        ChatDetailFragment.dismissDialog(dialogClick);
    }
}
