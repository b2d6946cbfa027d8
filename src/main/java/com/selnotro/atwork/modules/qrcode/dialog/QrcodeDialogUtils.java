/*
 * Shows a one-button alert for a QR-code result code unless ErrorHandler.handleError returns true.
 * The message comes from ErrorHandler for the Qrcode error type, and pressing the button reaches
 * callback.onDismiss through QrcodeDialogCallback.
 */
package com.selnotro.atwork.modules.qrcode.dialog;

import android.app.Activity;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.modules.qrcode.handler.QrCodeHandler;
import com.selnotro.atwork.utils.ErrorHandler;

public class QrcodeDialogUtils {
    public static void showConfirmDialog(Activity activity, int code, String extra, QrCodeHandler.ActionCallback callback) {
        if (ErrorHandler.handleError(code, extra)) {
            return;
        }

        new CommonAlertDialog(activity, CommonAlertDialog.Style.SIMPLE)
                .setContentText(ErrorHandler.getErrorMsg(activity, ErrorHandler.ErrorType.Qrcode, code))
                .hideLeftButton()
                .setPositiveListener(QrcodeDialogCallback.create(callback))
                .show();
    }
}
