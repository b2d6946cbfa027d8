/*
 * Adapts KeyboardRelativeLayout's keyboard-change callback to LoginFragment, passing the state int
 * unchanged to onKeyboardChange.
 */
package com.selnotro.atwork.modules.login.account;

import com.selnotro.atwork.layout.KeyboardRelativeLayout;

final class LoginFragmentKeyboardListener implements KeyboardRelativeLayout.OnKeyboardChangeListener {

    private final LoginFragment fragment;

    private LoginFragmentKeyboardListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static KeyboardRelativeLayout.OnKeyboardChangeListener create(LoginFragment fragment) {
        return new LoginFragmentKeyboardListener(fragment);
    }

    @Override
    public void onKeyboardChanged(int state) {
        fragment.onKeyboardChange(state);
    }
}
