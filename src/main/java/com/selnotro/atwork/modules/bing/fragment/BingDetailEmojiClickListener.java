/*
 * Passes the emoji panel's backspace callback to BingDetailFragment.onEmojiBackspace with the view
 * unchanged. Unlike the click listeners in this package, it reports nothing to MobileDispatcher.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

final class BingDetailEmojiClickListener implements com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private final BingDetailFragment fragment;

    private BingDetailEmojiClickListener(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener create(BingDetailFragment fragment) {
        return new BingDetailEmojiClickListener(fragment);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        this.fragment.onEmojiBackspace(view);
    }
}
