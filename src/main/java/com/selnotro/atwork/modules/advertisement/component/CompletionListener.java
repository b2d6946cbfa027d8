/*
 * Forwards MediaPlayer's end-of-playback event to the player view's onPlaybackComplete, which
 * releases the player and then notifies the view's own listener.
 */
package com.selnotro.atwork.modules.advertisement.component;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    private final AdvertiseMoviePlayerView view;

    private CompletionListener(AdvertiseMoviePlayerView view) {
        this.view = view;
    }

    public static MediaPlayer.OnCompletionListener create(AdvertiseMoviePlayerView view) {
        return new CompletionListener(view);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        view.onPlaybackComplete(mp);
    }
}
