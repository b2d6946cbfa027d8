/*
 * Adapts the ConnectionStateListener callback to LoginFragment: the int received in onStateChanged
 * is passed unchanged to LoginFragment.onKeyboardHeightChanged.
 */
package com.selnotro.atwork.modules.login.account;

import com.selnotro.atwork.listener.ConnectionStateListener;

final class LoginFragmentHeightListener implements ConnectionStateListener {

    private final LoginFragment fragment;

    private LoginFragmentHeightListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static ConnectionStateListener create(LoginFragment fragment) {
        return new LoginFragmentHeightListener(fragment);
    }

    @Override
    public void onStateChanged(int keyboardHeight) {
        fragment.onKeyboardHeightChanged(keyboardHeight);
    }
}
