/*
 * Holds one eagerly created instance that getInstance always returns. Every player given it
 * reaches the same static handler, and the private constructor prevents other instances.
 */
package com.selnotro.atwork.modules.image.actions;

import com.selnotro.atwork.modules.chat.component.MoviePlayerView;

/**
 * Stateless shared singleton that forwards playback end to ImageViewerFragment.onPlaybackEnd().
 */
final class PlayerCallback implements MoviePlayerView.PlaybackListener {

    private static final PlayerCallback instance = new PlayerCallback();


    private PlayerCallback() {
    }

    public static MoviePlayerView.PlaybackListener getInstance() {
        return PlayerCallback.instance;
    }

    @Override
    public void onPlaybackEnd() {
        ImageViewerFragment.onPlaybackEnd();
    }
}
