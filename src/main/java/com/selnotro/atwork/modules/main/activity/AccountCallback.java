/*
 * Turns a positive dialog press into MainActivity.onAccountDialogPositive, carrying the account
 * captured at creation.
 */
package com.selnotro.atwork.modules.main.activity;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class AccountCallback implements DialogCallbacks.PositiveListener {
    private final MainActivity activity;
    private final com.melletix.k9.Account account;

    private AccountCallback(MainActivity activity, com.melletix.k9.Account account) {
        this.activity = activity;
        this.account = account;
    }

    /**
     * The constructor is private, so outside code gets an instance only through create, typed as
     * the interface.
     */
    public static DialogCallbacks.PositiveListener create(MainActivity activity, com.melletix.k9.Account account) {
        return new AccountCallback(activity, account);
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        activity.onAccountDialogPositive(account, dialogCallbacks);
    }
}
