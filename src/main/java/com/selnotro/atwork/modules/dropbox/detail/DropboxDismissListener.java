/*
 * Passes a dialog's dismissal to SortedByTypeDismissHelper.handleDismiss, together with a
 * CommonAlertDialog and Dropbox captured at creation. The three references are final, so every
 * dismissal reports the same popup and dropbox.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.content.DialogInterface;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.model.Dropbox;

/**
 * Instances come only from create, because the constructor is private.
 */
final class DropboxDismissListener implements DialogInterface.OnDismissListener {
    private final SortedByTypeDismissHelper fragment;

    private final CommonAlertDialog popup;

    /**
     * Stored by reference, so the helper sees any changes made to this Dropbox between creation
     * and dismissal.
     */
    private final Dropbox dropbox;

    private DropboxDismissListener(SortedByTypeDismissHelper fragment, CommonAlertDialog popup, Dropbox dropbox) {
        this.fragment = fragment;
        this.popup = popup;
        this.dropbox = dropbox;
    }

    public static DialogInterface.OnDismissListener create(SortedByTypeDismissHelper fragment, CommonAlertDialog popup, Dropbox dropbox) {
        return new DropboxDismissListener(fragment, popup, dropbox);
    }

    @Override
    public void onDismiss(DialogInterface di) {
        // The DialogInterface that fired is added after the captured values.
        fragment.handleDismiss(popup, dropbox, di);
    }
}
