package com.selnotro.atwork.modules.contact.callback;

import android.content.DialogInterface;

/**
 * Forwards a dialog's dismissal, with the dismissed dialog, to
 * OrganizationTreeFragment.onSyncCancel on the fragment fixed at create time.
 */
final class EmployeeDismissListener implements DialogInterface.OnDismissListener {


    private final OrganizationTreeFragment fragment;

    private EmployeeDismissListener(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnDismissListener create(OrganizationTreeFragment fragment) {
        return new EmployeeDismissListener(fragment);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.onSyncCancel(dialog);
    }

}
