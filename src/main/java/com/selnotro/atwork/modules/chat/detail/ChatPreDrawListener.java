/*
 * Delegates the view tree's pre-draw callback to the chat info fragment's adjustDetailMaxWidth.
 * Instances are built through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.ViewTreeObserver;

final class ChatPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ChatInfoFragment fragment;

    private ChatPreDrawListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static ViewTreeObserver.OnPreDrawListener create(ChatInfoFragment fragment) {
        return new ChatPreDrawListener(fragment);
    }

    @Override
    public boolean onPreDraw() {
        // Under Android's pre-draw contract, true lets the current drawing pass proceed and false
        // cancels it. The fragment's width adjustment therefore decides whether this frame draws.
        return this.fragment.adjustDetailMaxWidth();
    }
}
