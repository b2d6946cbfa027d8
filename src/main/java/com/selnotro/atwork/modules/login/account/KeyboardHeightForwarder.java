/*
 * Set as KeyboardRelativeLayout's keyboard-height listener; the int it receives goes unchanged to
 * applyKeyboardHeight, which stores it through AppSettings.setKeyboardInputHeight.
 */
package com.selnotro.atwork.modules.login.account;

import com.selnotro.atwork.listener.ConnectionStateListener;

final class KeyboardHeightForwarder implements ConnectionStateListener {

    private final LoginWithAccountFragment fragment;

    private KeyboardHeightForwarder(LoginWithAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static ConnectionStateListener create(LoginWithAccountFragment fragment) {
        return new KeyboardHeightForwarder(fragment);
    }

    @Override
    public void onStateChanged(int keyboardHeight) {
        fragment.applyKeyboardHeight(keyboardHeight);
    }
}
