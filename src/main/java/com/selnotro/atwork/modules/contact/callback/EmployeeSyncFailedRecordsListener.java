package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Positive-action listener that sends the action to the static
 * OrganizationTreeFragment.SyncHandler.handleDialogAction with the fragment captured at create
 * time and the DialogCallbacks object.
 */
final class EmployeeSyncFailedRecordsListener implements DialogCallbacks.PositiveListener {


    private final OrganizationTreeFragment fragment;

    private EmployeeSyncFailedRecordsListener(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogCallbacks.PositiveListener create(OrganizationTreeFragment fragment) {
        return new EmployeeSyncFailedRecordsListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks callback) {
        OrganizationTreeFragment.SyncHandler.handleDialogAction(fragment, callback);
    }

}
