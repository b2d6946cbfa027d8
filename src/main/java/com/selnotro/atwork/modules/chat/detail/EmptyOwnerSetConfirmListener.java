/*
 * Positive-button listener for a dialog that passes the firing dialog to the chat info fragment's
 * onEmptyOwnerSetConfirm. Instances come only from create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class EmptyOwnerSetConfirmListener implements DialogCallbacks.PositiveListener {
    private final ChatInfoFragment fragment;

    private EmptyOwnerSetConfirmListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogCallbacks.PositiveListener create(ChatInfoFragment fragment) {
        return new EmptyOwnerSetConfirmListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        // The dialog itself is handed on, so the fragment gets the instance that fired the action.
        this.fragment.onEmptyOwnerSetConfirm(dialog);
    }
}
