/*
 * Links the pay-password input's completion callback back to BindMobileFragment. The listener
 * holds the fragment and the dialog it was registered on. onDone hands both, plus the entered
 * password, to onPasswordDone, which dismisses that dialog and submits the mobile change.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;

final class PayPasswordDoneListener implements PayPsdInputView.PasswordDoneListener{
    private final BindMobileFragment fragment;

    private final InputPayPasswordDialogFragment dialog;

    private PayPasswordDoneListener(BindMobileFragment fragment, InputPayPasswordDialogFragment dialog) {
        this.fragment = fragment;

        this.dialog = dialog;
    }

    public static PayPsdInputView.PasswordDoneListener create(BindMobileFragment fragment, InputPayPasswordDialogFragment dialog) {
        return new PayPasswordDoneListener(fragment, dialog);
    }

    @Override
    public void onDone(String password) {
        fragment.onPasswordDone(dialog, password);
    }
}
