package com.selnotro.atwork.modules.login.account;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Positive-button listener that passes the dialog callbacks to
 * SignAgreementFragment.onPositiveAction, holding the fragment meanwhile.
 */
final class LoginSecureCodeCallback implements DialogCallbacks.PositiveListener {
    private final SignAgreementFragment signAgreementFragment;

    private LoginSecureCodeCallback(final SignAgreementFragment signAgreementFragment) {
        this.signAgreementFragment = signAgreementFragment;
    }

    public static DialogCallbacks.PositiveListener create(SignAgreementFragment signAgreementFragment) {
        return new LoginSecureCodeCallback(signAgreementFragment);
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        signAgreementFragment.onPositiveAction(dialogCallbacks);
    }
}
