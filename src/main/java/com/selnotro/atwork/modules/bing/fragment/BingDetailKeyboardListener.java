/*
 * Passes keyboard state changes reported by KeyboardRelativeLayout to
 * BingDetailFragment.onKeyboardChange. The int state goes through unchanged, so its meaning is
 * whatever the layout reports.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.layout.KeyboardRelativeLayout;

final class BingDetailKeyboardListener implements KeyboardRelativeLayout.OnKeyboardChangeListener {

    private final BingDetailFragment fragment;

    private BingDetailKeyboardListener(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static KeyboardRelativeLayout.OnKeyboardChangeListener create(BingDetailFragment fragment) {
        return new BingDetailKeyboardListener(fragment);
    }

    @Override
    public void onKeyboardChanged(int state) {
        this.fragment.onKeyboardChange(state);
    }
}
