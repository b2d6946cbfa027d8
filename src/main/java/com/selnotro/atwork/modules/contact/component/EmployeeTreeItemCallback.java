/*
 * Positive-button handler whose only job is to call sendSmsConfirmed on the EmployeeTreeItemView
 * captured by create, passing along the dialog's callbacks.
 */
package com.selnotro.atwork.modules.contact.component;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class EmployeeTreeItemCallback implements DialogCallbacks.PositiveListener {
    private final EmployeeTreeItemView treeItemView;

    private EmployeeTreeItemCallback(EmployeeTreeItemView treeItemView) {
        this.treeItemView = treeItemView;
    }

    public static DialogCallbacks.PositiveListener create(EmployeeTreeItemView treeItemView) {
        return new EmployeeTreeItemCallback(treeItemView);
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        this.treeItemView.sendSmsConfirmed(dialogCallbacks);
    }

}
