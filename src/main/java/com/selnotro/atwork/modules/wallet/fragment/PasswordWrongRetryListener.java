/*
 * Routes a dialog's positive button to GiveRedEnvelopeFragment, passing on the callbacks object
 * the dialog hands it unchanged.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Positive-button callback of a dialog; hands the dialog callbacks to
 * GiveRedEnvelopeFragment.onPasswordWrongRetry.
 */
final class PasswordWrongRetryListener implements DialogCallbacks.PositiveListener{
    /**
     * Held for the listener's lifetime, so a dialog holding this listener also keeps the fragment
     * reachable.
     */
    private final GiveRedEnvelopeFragment fragment;

    private PasswordWrongRetryListener(GiveRedEnvelopeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call makes a new listener bound to the given fragment.
     */
    public static DialogCallbacks.PositiveListener create(GiveRedEnvelopeFragment fragment) {
        return new PasswordWrongRetryListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks callbacks) {
        fragment.onPasswordWrongRetry(callbacks);
    }
}
