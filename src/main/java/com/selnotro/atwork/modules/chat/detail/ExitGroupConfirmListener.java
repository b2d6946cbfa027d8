/*
 * Positive-button listener that forwards the firing dialog to the chat info fragment's
 * onExitGroupConfirm. Create is its only constructor path.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class ExitGroupConfirmListener implements DialogCallbacks.PositiveListener {
    private final ChatInfoFragment fragment;

    private ExitGroupConfirmListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogCallbacks.PositiveListener create(ChatInfoFragment fragment) {
        return new ExitGroupConfirmListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        // The fragment receives the same DialogCallbacks instance that triggered the action.
        this.fragment.onExitGroupConfirm(dialog);
    }
}
