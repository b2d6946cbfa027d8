package com.selnotro.atwork.modules.login.account;

import android.view.View;

/**
 * Forwards focus changes unchanged to LoginFragment.onSecureCodeFocusChange, passing the view and
 * the focus flag.
 */
final class LoginSecureCodeFocusListener implements View.OnFocusChangeListener {

    private final LoginFragment fragment;

    private LoginSecureCodeFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(LoginFragment fragment) {
        return new LoginSecureCodeFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.onSecureCodeFocusChange(v, hasFocus);
    }
}
