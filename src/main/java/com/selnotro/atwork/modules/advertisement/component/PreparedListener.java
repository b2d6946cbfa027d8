/*
 * Forwards MediaPlayer's prepared event to the player view's onPrepared, which applies crop
 * scaling, seeks to any saved position and starts playback.
 */
package com.selnotro.atwork.modules.advertisement.component;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    private final AdvertiseMoviePlayerView view;

    private PreparedListener(AdvertiseMoviePlayerView view) {
        this.view = view;
    }

    public static MediaPlayer.OnPreparedListener create(AdvertiseMoviePlayerView view) {
        return new PreparedListener(view);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        view.onPrepared(mp);
    }
}
