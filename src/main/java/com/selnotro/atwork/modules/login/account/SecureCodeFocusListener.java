/*
 * Focus listener on the captcha field; it passes focus changes to onSecureCodeFocusChanged, which
 * marks the captcha underline as selected while the field has focus.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

final class SecureCodeFocusListener implements View.OnFocusChangeListener {

    private final LoginWithAccountFragment fragment;

    private SecureCodeFocusListener(LoginWithAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(LoginWithAccountFragment fragment) {
        return new SecureCodeFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.onSecureCodeFocusChanged(v, hasFocus);
    }
}
