/*
 * Relays focus changes to ChatDetailInputView.onInputFocusChanged, passing the view and the new
 * focus flag unchanged. Unlike the click relays beside it, it makes no MobileDispatcher report.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.View;

final class DetailInputFocusListener implements View.OnFocusChangeListener {
    private final ChatDetailInputView inputView;

    private DetailInputFocusListener(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static View.OnFocusChangeListener create(ChatDetailInputView inputView) {
        return new DetailInputFocusListener(inputView);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.inputView.onInputFocusChanged(view, hasFocus);
    }
}
