package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

/**
 * Adapts the emoji library's click callback to the fragment.
 */
final class EmojiconClickListener implements com.rockerhieu.emojicon.e.b_2 {

    private final ChatDetailFragment fragment;

    private EmojiconClickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static com.rockerhieu.emojicon.e.b_2 create(ChatDetailFragment fragment) {
        return new EmojiconClickListener(fragment);
    }

    @Override
    public void am(View view) {
        // Forwards the clicked view unchanged to onEmojiconViewClick.
        fragment.onEmojiconViewClick(view);
    }
}
