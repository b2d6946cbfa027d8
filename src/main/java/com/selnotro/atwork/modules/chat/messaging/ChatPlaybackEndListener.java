/*
 * Completion handler for the end sound after a local voice clip. It frees the player, then calls
 * onInputBlur, which reverses the onInputFocus that LocalVoiceTask made when playback began; a
 * null listener is skipped.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.media.MediaPlayer;

import com.selnotro.atwork.modules.chat.listener.ChatInputListener;

final class ChatPlaybackEndListener implements VoiceRecordPlayer.PlaybackEndListener {
    private final ChatInputListener listener;

    private ChatPlaybackEndListener(ChatInputListener listener) {
        this.listener = listener;
    }

    public static VoiceRecordPlayer.PlaybackEndListener wrap(ChatInputListener listener) {
        return new ChatPlaybackEndListener(listener);
    }

    @Override
    public void onPlaybackEnd(MediaPlayer player) {
        player.reset();
        player.release();
        if (listener != null) {
            listener.onInputBlur();
        }
    }
}
