/*
 * Forwards a dialog's dismiss event to the BaseFragment given to create, passing the dismissed
 * dialog to its handleDialogDismiss; each instance stays bound to that one fragment.
 */
package com.selnotro.atwork.support;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final BaseFragment owner;

    private DialogDismissListener(BaseFragment owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnDismissListener create(BaseFragment owner) {
        return new DialogDismissListener(owner);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.handleDialogDismiss(dialog);
    }
}
