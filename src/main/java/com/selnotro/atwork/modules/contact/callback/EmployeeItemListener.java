package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Positive-action listener that hands the DialogCallbacks object to
 * OrganizationTreeFragment.onSyncConfirmed when the dialog's positive action fires.
 */
final class EmployeeItemListener implements DialogCallbacks.PositiveListener {


    private final OrganizationTreeFragment fragment;

    private EmployeeItemListener(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogCallbacks.PositiveListener create(OrganizationTreeFragment fragment) {
        return new EmployeeItemListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks callback) {
        fragment.onSyncConfirmed(callback);
    }

}
