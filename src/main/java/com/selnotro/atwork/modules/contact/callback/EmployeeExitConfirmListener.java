package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Positive-action listener that hands the DialogCallbacks object to
 * OrganizationTreeFragment.onExitConfirmed when the dialog's positive action fires.
 */
final class EmployeeExitConfirmListener implements DialogCallbacks.PositiveListener {


    private final OrganizationTreeFragment fragment;

    private EmployeeExitConfirmListener(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogCallbacks.PositiveListener create(OrganizationTreeFragment fragment) {
        return new EmployeeExitConfirmListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks callback) {
        fragment.onExitConfirmed(callback);
    }

}
