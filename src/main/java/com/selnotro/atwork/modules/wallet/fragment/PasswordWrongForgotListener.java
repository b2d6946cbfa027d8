/*
 * Routes a dialog's negative button to GiveRedEnvelopeFragment, passing on the callbacks object
 * the dialog hands it unchanged.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Negative-button callback of a dialog; hands the dialog callbacks to
 * GiveRedEnvelopeFragment.onForgotPasswordClick.
 */
final class PasswordWrongForgotListener implements DialogCallbacks.NegativeListener{
    /**
     * Held for the listener's lifetime, so a dialog holding this listener also keeps the fragment
     * reachable.
     */
    private final GiveRedEnvelopeFragment fragment;

    private PasswordWrongForgotListener(GiveRedEnvelopeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call makes a new listener bound to the given fragment.
     */
    public static DialogCallbacks.NegativeListener create(GiveRedEnvelopeFragment fragment) {
        return new PasswordWrongForgotListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks callbacks) {
        fragment.onForgotPasswordClick(callbacks);
    }
}
