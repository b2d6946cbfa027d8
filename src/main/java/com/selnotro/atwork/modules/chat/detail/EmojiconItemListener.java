/*
 * Forwards an emojicon picked in the emojicon grid to ChatDetailFragment.onEmojiconSelected
 * without changing it.
 */
package com.selnotro.atwork.modules.chat.detail;

final class EmojiconItemListener implements com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener {

    /**
     * Final, so each listener stays bound to the fragment passed to create for its whole life.
     */
    private final ChatDetailFragment fragment;

    private EmojiconItemListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener create(ChatDetailFragment fragment) {
        return new EmojiconItemListener(fragment);
    }

    @Override
    public void onEmojiconClicked(com.rockerhieu.emojicon.emoji.Emojicon emojicon) {
        fragment.onEmojiconSelected(emojicon);
    }
}
