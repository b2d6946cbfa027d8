/*
 * Key listener with no state: one shared INSTANCE, returned by getInstance, forwards every key
 * event to the static ChatDetailInputView.onInputKey and returns its result, which tells Android
 * whether the event was consumed.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.KeyEvent;
import android.view.View;

final class DetailInputKeyListener implements View.OnKeyListener {
    private static final DetailInputKeyListener INSTANCE = new DetailInputKeyListener();

    private DetailInputKeyListener() {
    }

    public static View.OnKeyListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return ChatDetailInputView.onInputKey(view, keyCode, event);
    }
}
