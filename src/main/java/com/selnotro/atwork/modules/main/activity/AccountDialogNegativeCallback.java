/*
 * Turns a negative dialog press into MainActivity.onAccountDialogNegative, passing on the page
 * name and account captured at creation together with the dialog callbacks.
 */
package com.selnotro.atwork.modules.main.activity;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class AccountDialogNegativeCallback implements DialogCallbacks.NegativeListener {
    private final MainActivity activity;
    private final String pageName;
    private final com.melletix.k9.Account account;

    private AccountDialogNegativeCallback(MainActivity activity, String pageName, com.melletix.k9.Account account) {
        this.activity = activity;
        this.pageName = pageName;
        this.account = account;
    }

    public static DialogCallbacks.NegativeListener create(MainActivity activity, String pageName, com.melletix.k9.Account account) {
        return new AccountDialogNegativeCallback(activity, pageName, account);
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        // Arguments arrive in the order page name, account, callbacks; the fields are final, so
        // each instance always reports the same pair.
        activity.onAccountDialogNegative(pageName, account, dialogCallbacks);
    }
}
