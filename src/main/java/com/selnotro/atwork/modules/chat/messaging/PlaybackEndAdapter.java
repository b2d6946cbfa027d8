/*
 * Adapts a VoiceRecordPlayer.PlaybackEndListener to MediaPlayer's completion callback. This lets
 * playEndSound pass the end sound's completion, with the same player, to the task-specific
 * listener it was given.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.media.MediaPlayer;

final class PlaybackEndAdapter implements MediaPlayer.OnCompletionListener {

    /** 委托对象 */
    private final VoiceRecordPlayer.PlaybackEndListener listener;

    private PlaybackEndAdapter(VoiceRecordPlayer.PlaybackEndListener listener) {
        this.listener = listener;
    }

    /**
     * 外部静态方法来提供实例对象
     */
    public static MediaPlayer.OnCompletionListener wrap(VoiceRecordPlayer.PlaybackEndListener listener) {
        return new PlaybackEndAdapter(listener);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        listener.onPlaybackEnd(player);
    }
}
