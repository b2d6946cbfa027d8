/*
 * Focus listener that passes the view and its new focus state unchanged to
 * LoginFragment.onPasswordFocusChange.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

final class LoginPasswordFocusListener implements View.OnFocusChangeListener {

    private final LoginFragment fragment;

    private LoginPasswordFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(LoginFragment fragment) {
        return new LoginPasswordFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.onPasswordFocusChange(v, hasFocus);
    }
}
