/*
 * Focus listener on the password field; it passes focus changes to onPasswordFocusChanged, which
 * marks the password underline as selected while the field has focus.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

final class PasswordFocusListener implements View.OnFocusChangeListener {

    private final LoginWithAccountFragment fragment;

    private PasswordFocusListener(LoginWithAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(LoginWithAccountFragment fragment) {
        return new PasswordFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.onPasswordFocusChanged(v, hasFocus);
    }
}
