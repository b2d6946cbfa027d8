/*
 * Positive-button listener for the logout confirmation dialog. onAction passes the dialog
 * callbacks to the fragment's onLogoutConfirmed, which ignores them and logs out.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class  LogoutConfirmListener implements DialogCallbacks.PositiveListener {
    private final GestureCodeInputFragment fragment;

    private  LogoutConfirmListener(GestureCodeInputFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogCallbacks.PositiveListener create(GestureCodeInputFragment fragment) {
        return new  LogoutConfirmListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks callbacks) {
        fragment.onLogoutConfirmed(callbacks);
    }
}
