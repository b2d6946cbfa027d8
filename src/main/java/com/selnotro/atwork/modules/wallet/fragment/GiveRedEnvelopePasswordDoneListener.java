/*
 * Adapts the PayPsdInputView password-done callback so that the entered password reaches
 * GiveRedEnvelopeFragment.onPasswordInputDone. Unlike the click listeners in this package, it
 * reports nothing to MobileDispatcher.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;

final class GiveRedEnvelopePasswordDoneListener implements PayPsdInputView.PasswordDoneListener{
    private final GiveRedEnvelopeFragment fragment;
    private final InputPayPasswordDialogFragment inputPayPasswordDialogFragment;

    private GiveRedEnvelopePasswordDoneListener(GiveRedEnvelopeFragment fragment, InputPayPasswordDialogFragment inputPayPasswordDialogFragment) {
        this.fragment = fragment;
        this.inputPayPasswordDialogFragment = inputPayPasswordDialogFragment;
    }

    public static PayPsdInputView.PasswordDoneListener create(GiveRedEnvelopeFragment fragment, InputPayPasswordDialogFragment inputPayPasswordDialogFragment) {
        return new GiveRedEnvelopePasswordDoneListener(fragment, inputPayPasswordDialogFragment);
    }

    @Override
    public void onDone(String psd) {
        // Both references are fixed at creation, so the fragment is told which password dialog
        // instance produced this password.
        fragment.onPasswordInputDone(inputPayPasswordDialogFragment, psd);
    }
}
