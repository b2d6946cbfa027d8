/*
 * Adapts a QrCodeHandler.ActionCallback into a dialog positive-button listener. create wraps the
 * callback, and onAction ignores the dialog argument and calls the callback's onDismiss.
 */
package com.selnotro.atwork.modules.qrcode.dialog;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.modules.qrcode.handler.QrCodeHandler;

final class QrcodeDialogCallback implements DialogCallbacks.PositiveListener {
    private final QrCodeHandler.ActionCallback callback;

    private QrcodeDialogCallback(QrCodeHandler.ActionCallback callback) {
        this.callback = callback;
    }

    public static DialogCallbacks.PositiveListener create(QrCodeHandler.ActionCallback callback) {
        return new QrcodeDialogCallback(callback);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        callback.onDismiss();
    }
}
