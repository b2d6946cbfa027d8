/*
 * Focus listener that passes the view and its new focus state unchanged to
 * LoginFragment.onUsernameFocusChange.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

final class LoginUsernameFocusListener implements View.OnFocusChangeListener {

    private final LoginFragment fragment;

    private LoginUsernameFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(LoginFragment fragment) {
        return new LoginUsernameFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.onUsernameFocusChange(v, hasFocus);
    }
}
