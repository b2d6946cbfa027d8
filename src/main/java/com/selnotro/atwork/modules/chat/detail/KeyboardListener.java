/*
 * Relays keyboard changes reported by KeyboardRelativeLayout to
 * ChatDetailFragment.onKeyboardChanged, passing the int change value through unaltered.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.layout.KeyboardRelativeLayout;

final class KeyboardListener implements KeyboardRelativeLayout.OnKeyboardChangeListener {

    private final ChatDetailFragment fragment;

    private KeyboardListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static KeyboardRelativeLayout.OnKeyboardChangeListener create(ChatDetailFragment fragment) {
        return new KeyboardListener(fragment);
    }

    @Override
    public void onKeyboardChanged(int change) {
        fragment.onKeyboardChanged(change);
    }
}
