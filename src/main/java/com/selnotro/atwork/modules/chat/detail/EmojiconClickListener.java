/*
 * Adapts the emojicon library's backspace callback to ChatDetailFragment.onEmojiconViewClick,
 * passing the clicked view straight through with no monitoring step.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

final class EmojiconClickListener implements com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Final, so each listener stays tied to the fragment given to create.
     */
    private final ChatDetailFragment fragment;

    private EmojiconClickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener create(ChatDetailFragment fragment) {
        return new EmojiconClickListener(fragment);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        fragment.onEmojiconViewClick(view);
    }
}
