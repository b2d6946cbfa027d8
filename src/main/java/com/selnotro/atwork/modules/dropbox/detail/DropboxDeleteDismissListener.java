/*
 * Passes a dialog's dismissal to UserDropboxDeleteHelper.handleDismiss, along with the popup and
 * Dropbox that were fixed when create was called. The listener keeps no other state, and the three
 * references never change after construction.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.content.DialogInterface;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.model.Dropbox;

/**
 * Private construction makes create the only way to get an instance, typed as the plain
 * OnDismissListener interface.
 */
final class DropboxDeleteDismissListener implements DialogInterface.OnDismissListener {
    private final UserDropboxDeleteHelper fragment;

    /**
     * The popup given to create, which may or may not be the same object as the DialogInterface
     * that fires onDismiss.
     */
    private final CommonAlertDialog popup;

    private final Dropbox dropbox;

    private DropboxDeleteDismissListener(UserDropboxDeleteHelper fragment, CommonAlertDialog popup, Dropbox dropbox) {
        this.fragment = fragment;
        this.popup = popup;
        this.dropbox = dropbox;
    }

    public static DialogInterface.OnDismissListener create(UserDropboxDeleteHelper fragment, CommonAlertDialog popup, Dropbox dropbox) {
        return new DropboxDeleteDismissListener(fragment, popup, dropbox);
    }

    @Override
    public void onDismiss(DialogInterface di) {
        // The captured popup and dropbox go first and the DialogInterface that fired goes last, so
        // the helper gets both the context and the dismissed dialog.
        fragment.handleDismiss(popup, dropbox, di);
    }
}
