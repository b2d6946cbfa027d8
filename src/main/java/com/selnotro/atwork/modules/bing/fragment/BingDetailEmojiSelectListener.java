/*
 * Forwards each Emojicon chosen in an EmojiconGridFragment to BingDetailFragment.onEmojiInput of
 * the fragment given to create. It keeps no state besides that fragment and does no monitoring.
 */
package com.selnotro.atwork.modules.bing.fragment;

final class BingDetailEmojiSelectListener implements com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener {

    private final BingDetailFragment fragment;

    private BingDetailEmojiSelectListener(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener create(BingDetailFragment fragment) {
        return new BingDetailEmojiSelectListener(fragment);
    }

    @Override
    public void onEmojiconClicked(com.rockerhieu.emojicon.emoji.Emojicon emojicon) {
        this.fragment.onEmojiInput(emojicon);
    }
}
