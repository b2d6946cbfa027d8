package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

/**
 * Passes every focus change, with its has-focus flag, unchanged to the fragment's
 * onPasswordAgainFocusChange. It keeps no state.
 */
final class RemarkFocusListener implements View.OnFocusChangeListener {
    private final ChangePayPasswordFragment owner;

    private RemarkFocusListener(ChangePayPasswordFragment fragment) {
        owner = fragment;
    }

    public static View.OnFocusChangeListener create(ChangePayPasswordFragment fragment) {
        return new RemarkFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
owner.onPasswordAgainFocusChange(view,b);
    }
}
