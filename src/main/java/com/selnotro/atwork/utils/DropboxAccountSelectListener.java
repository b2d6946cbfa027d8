/*
 * Handles an account choice in an EmailSwitchDialog. It composes an email from the chosen account
 * with the held list, then closes the same dialog.
 */
package com.selnotro.atwork.utils;

import android.app.Activity;

import com.melletix.k9.Account;
import com.selnotro.atwork.modules.dropbox.component.EmailSwitchDialog;

import java.util.ArrayList;

final class DropboxAccountSelectListener implements EmailSwitchDialog.OnAccountSelectedListener {
    private final Activity activity;
    private final ArrayList list;
    private final EmailSwitchDialog dialog;

    private DropboxAccountSelectListener(Activity activity, ArrayList list, EmailSwitchDialog dialog) {
        this.activity = activity;
        this.list = list;
        this.dialog = dialog;
    }

    public static EmailSwitchDialog.OnAccountSelectedListener create(Activity activity, ArrayList list, EmailSwitchDialog dialog) {
        return new DropboxAccountSelectListener(activity, list, dialog);
    }

    @Override
    public void onAccountSelected(Account account) {
        // The raw-typed list is passed as given to EmailUtils.composeEmail. Composing runs before
        // dismiss, so the dialog stays open until that call returns.
        EmailUtils.composeEmail(activity, account, list);
        dialog.dismiss();
    }

}
