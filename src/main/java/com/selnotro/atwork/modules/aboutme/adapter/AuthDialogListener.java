/*
 * Adapts the permission dialog's positive button to MeFunctionsAdapter: pressing it calls
 * onAuthDialogCancel, which opens the app's settings screen.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class AuthDialogListener implements DialogCallbacks.PositiveListener {
    private final MeFunctionsAdapter adapter;

    private AuthDialogListener(MeFunctionsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        // The callbacks object is passed along, but onAuthDialogCancel never reads it.
        adapter.onAuthDialogCancel(dialogCallbacks);
    }

    public static DialogCallbacks.PositiveListener create(MeFunctionsAdapter adapter) {
        return new AuthDialogListener(adapter);
    }
}
