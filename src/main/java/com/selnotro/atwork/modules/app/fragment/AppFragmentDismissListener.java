/*
 * Forwards a dialog dismissal to LocalAppClickListener.onDialogDismissed and adds the
 * CommonAlertDialog and LocalApp captured in create. Those two are fixed for each instance, so
 * every dismissal reports the app the dialog was opened for. The DialogInterface argument is
 * whatever the framework passes when the dialog is dismissed.
 */
package com.selnotro.atwork.modules.app.fragment;

import android.content.DialogInterface;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;

final class AppFragmentDismissListener implements DialogInterface.OnDismissListener {
    private final LocalApp localApp;
    private final AppFragment.LocalAppClickListener clickListener;
    private final CommonAlertDialog dialog;

    private AppFragmentDismissListener(AppFragment.LocalAppClickListener clickListener, CommonAlertDialog commonAlertDialog, LocalApp localApp) {
        this.clickListener = clickListener;
        this.dialog = commonAlertDialog;
        this.localApp = localApp;
    }

    public static DialogInterface.OnDismissListener create(AppFragment.LocalAppClickListener clickListener, CommonAlertDialog commonAlertDialog, LocalApp localApp) {
        return new AppFragmentDismissListener(clickListener, commonAlertDialog, localApp);
    }

    public void onDismiss(DialogInterface dialogInterface) {
        this.clickListener.onDialogDismissed(this.dialog, this.localApp, dialogInterface);
    }
}
