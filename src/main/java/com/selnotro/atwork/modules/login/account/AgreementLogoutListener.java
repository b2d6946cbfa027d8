/*
 * Lets SignAgreementFragment act as the positive-button listener: create binds one fragment, and
 * each positive action passes its DialogCallbacks unchanged to onPositiveAction.
 */
package com.selnotro.atwork.modules.login.account;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Positive-button listener that passes the dialog callbacks to
 * SignAgreementFragment.onPositiveAction, holding the fragment meanwhile.
 */
final class AgreementLogoutListener implements DialogCallbacks.PositiveListener {
    private final SignAgreementFragment signAgreementFragment;

    /**
     * Private, so create is the only way to make one.
     */
    private AgreementLogoutListener(final SignAgreementFragment signAgreementFragment) {
        this.signAgreementFragment = signAgreementFragment;
    }

    public static DialogCallbacks.PositiveListener create(SignAgreementFragment signAgreementFragment) {
        return new AgreementLogoutListener(signAgreementFragment);
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        signAgreementFragment.onPositiveAction(dialogCallbacks);
    }
}
