package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.listener.ConnectionStateListener;

/**
 * Adapts the fragment to ConnectionStateListener. The int delivered to onStateChanged is passed
 * unchanged to saveKeyboardHeight.
 */
final class IntCallbackBinder implements ConnectionStateListener {
    private final ChatDetailFragment controller;

    private IntCallbackBinder(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static ConnectionStateListener create(ChatDetailFragment controller) {
        return new IntCallbackBinder(controller);
    }

    @Override
    public void onStateChanged(int state) {
        // No mapping or range check is applied; whatever int the listener receives reaches the
        // fragment as is.
        this.controller.saveKeyboardHeight(state);
    }
}
