/*
 * Positive-button listener that passes the firing dialog to the chat info fragment's
 * onRoamingConfirm. Instances are made only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class RoamingConfirmListener implements DialogCallbacks.PositiveListener {
    private final ChatInfoFragment fragment;

    private RoamingConfirmListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogCallbacks.PositiveListener create(ChatInfoFragment fragment) {
        return new RoamingConfirmListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        // Hands the triggering dialog instance to the fragment.
        this.fragment.onRoamingConfirm(dialog);
    }
}
