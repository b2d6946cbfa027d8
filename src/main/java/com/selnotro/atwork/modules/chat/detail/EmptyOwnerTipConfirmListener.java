/*
 * Positive-button listener that forwards the dialog to the chat info fragment's
 * onEmptyOwnerTipConfirm. It is built only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class EmptyOwnerTipConfirmListener implements DialogCallbacks.PositiveListener {
    private final ChatInfoFragment fragment;

    private EmptyOwnerTipConfirmListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogCallbacks.PositiveListener create(ChatInfoFragment fragment) {
        return new EmptyOwnerTipConfirmListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        // Passes along the dialog that fired, so the fragment can act on that specific instance.
        this.fragment.onEmptyOwnerTipConfirm(dialog);
    }
}
