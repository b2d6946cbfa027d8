package com.selnotro.atwork.modules.search.component;

import android.app.Activity;
import android.content.DialogInterface;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.utils.EmailUtils;

/**
 * Used after WRITE_CONTACTS is denied. When the dialog is dismissed, it opens the email chat for
 * the app.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final CommonAlertDialog dialog;
    private final Activity activity;
    private final LocalApp app;

    private DialogDismissListener(CommonAlertDialog dialog, Activity activity, LocalApp app) {
        this.dialog = dialog;
        this.activity = activity;
        this.app = app;
    }

    public static DialogInterface.OnDismissListener create(CommonAlertDialog dialog, Activity activity, LocalApp app) {
        return new DialogDismissListener(dialog, activity, app);
    }

    @Override
    public void onDismiss(DialogInterface dismissedDialog) {
        // Reads the cancelable flag of the stored dialog, not the dismissedDialog argument. The email chat
        // opens only when that flag is set.
        if (dialog.cancelable) {
            EmailUtils.openEmailChat(activity, false, app);
        }
    }
}
