/*
 * Turns the input view's service-mode selection into a call to ChatDetailFragment.onInputHidden;
 * the callback carries no data to pass on.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.component.ChatDetailInputView;

final class InputViewListener implements ChatDetailInputView.ServiceModeListener {

    private final ChatDetailFragment fragment;

    private InputViewListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static ChatDetailInputView.ServiceModeListener create(ChatDetailFragment fragment) {
        return new InputViewListener(fragment);
    }

    @Override
    public void onServiceModeSelected() {
        fragment.onInputHidden();
    }
}
