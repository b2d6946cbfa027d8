/*
 * Forwards the dialog's show event to LoadingDialog.startRotation, so the spinner starts only once
 * the dialog is actually on screen; instances come from the of factory.
 */
package com.selnotro.atwork.component;

import android.content.DialogInterface;

final class LoadingShowListener implements DialogInterface.OnShowListener {
    private final LoadingDialog dialog;

    private LoadingShowListener(final LoadingDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnShowListener of(final LoadingDialog dialog) {
        return new LoadingShowListener(dialog);
    }

    @Override
    public void onShow(final DialogInterface di) {
        dialog.startRotation(di);
    }
}
