package com.selnotro.atwork.modules.login.account;

import android.view.View;

/**
 * Forwards focus changes unchanged to LoginFragment.onPasswordFocusChange, passing the view and
 * the focus flag.
 */
final class LoginFragmentFocusChangeListener implements View.OnFocusChangeListener {

    private final LoginFragment fragment;

    private LoginFragmentFocusChangeListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(LoginFragment fragment) {
        return new LoginFragmentFocusChangeListener(fragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.onPasswordFocusChange(v, hasFocus);
    }
}
