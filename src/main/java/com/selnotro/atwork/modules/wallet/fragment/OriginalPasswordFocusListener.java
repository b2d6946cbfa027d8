/*
 * Focus listener that passes each focus change of a view, with its new state, to
 * onOriginalPasswordFocusChange on the given ChangePayPasswordFragment; the private constructor
 * leaves create as the only way to get one.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.view.View;

final class OriginalPasswordFocusListener implements View.OnFocusChangeListener {
    private final ChangePayPasswordFragment owner;

    private OriginalPasswordFocusListener(ChangePayPasswordFragment fragment) {
        owner = fragment;
    }

    public static View.OnFocusChangeListener create(ChangePayPasswordFragment fragment) {
        return new OriginalPasswordFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
owner.onOriginalPasswordFocusChange(view,hasFocus);
    }
}
