/*
 * Focus listener that passes each focus change, with the view and its new state, to
 * onPasswordFocusChange on the given ChangePayPasswordFragment; the private constructor leaves
 * create as the only way to get one.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

final class PasswordFocusListener implements View.OnFocusChangeListener {
    private final ChangePayPasswordFragment owner;

    private PasswordFocusListener(ChangePayPasswordFragment fragment) {
        owner = fragment;
    }

    public static View.OnFocusChangeListener create(ChangePayPasswordFragment fragment) {
        return new PasswordFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
owner.onPasswordFocusChange(view,hasFocus);
    }
}
