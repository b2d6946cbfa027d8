package com.selnotro.atwork.modules.chat.detail;

/**
 * Adapts the emoji library's item callback to the fragment.
 */
final class EmojiconItemListener implements com.rockerhieu.emojicon.b_2.a_2 {

    private final ChatDetailFragment fragment;

    private EmojiconItemListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static com.rockerhieu.emojicon.b_2.a_2 create(ChatDetailFragment fragment) {
        return new EmojiconItemListener(fragment);
    }

    @Override
    public void b(com.rockerhieu.emojicon.a.a_2 emojicon) {
        // Forwards the chosen emojicon unchanged to onEmojiconSelected.
        fragment.onEmojiconSelected(emojicon);
    }
}
