/*
 * Positive-button handler for the change-password logout dialog: confirming calls the fragment's
 * onLogoutConfirmed, which logs the user out.
 */
package com.selnotro.atwork.modules.setting.fragment;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class ChangePasswordLogoutListener implements DialogCallbacks.PositiveListener {
    private final ChangePasswordFragment fragment;

    private ChangePasswordLogoutListener(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A new instance is built each time ChangePasswordFragment.onBackPressed shows the dialog.
     */
    public static DialogCallbacks.PositiveListener create(ChangePasswordFragment fragment) {
        return new ChangePasswordLogoutListener(fragment);
    }

    @Override public void onAction(DialogCallbacks dialog) {
        fragment.onLogoutConfirmed(dialog);
    }
}
