package com.selnotro.atwork.modules.bing.fragment;

/**
 * Passes each emoji object unchanged to onEmojiInput. Nothing is reported to the agent here.
 */
final class BingDetailEmojiSelectListener implements com.rockerhieu.emojicon.b_2.a_2 {

    private final BingDetailFragment fragment;

    private BingDetailEmojiSelectListener(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static com.rockerhieu.emojicon.b_2.a_2 create(BingDetailFragment fragment) {
        return new BingDetailEmojiSelectListener(fragment);
    }

    @Override
    public void b(com.rockerhieu.emojicon.a.a_2 emojicon) {
        this.fragment.onEmojiInput(emojicon);
    }
}
