/*
 * Passes each keyboard state from KeyboardRelativeLayout to the fragment's
 * onKeyboardHeightChanged, which schedules a scroll 100 ms later only when the state is -3.
 */
package com.selnotro.atwork.modules.login.account;

import com.selnotro.atwork.layout.KeyboardRelativeLayout;

final class KeyboardChangeListener implements KeyboardRelativeLayout.OnKeyboardChangeListener {

    private final LoginWithAccountFragment fragment;

    private KeyboardChangeListener(LoginWithAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static KeyboardRelativeLayout.OnKeyboardChangeListener create(LoginWithAccountFragment fragment) {
        return new KeyboardChangeListener(fragment);
    }

    @Override
    public void onKeyboardChanged(int state) {
        fragment.onKeyboardHeightChanged(state);
    }
}
