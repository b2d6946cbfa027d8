/*
 * Runs after the end-of-playback sound for a Bing voice message finishes. It frees the media
 * player, then tells the optional Bing listener which message ended, using the message captured
 * when BingVoiceTask built it.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.media.MediaPlayer;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.selnotro.atwork.modules.bing.listener.VoicePlaybackListener;

final class BingPlaybackEndListener implements VoiceRecordPlayer.PlaybackEndListener {
        private final VoicePlaybackListener bingListener;
        private final MediaIdentifiable mediaMessage;

        private BingPlaybackEndListener(VoicePlaybackListener bingListener, MediaIdentifiable mediaMessage) {
            this.bingListener = bingListener;
            this.mediaMessage = mediaMessage;
        }

        public static VoiceRecordPlayer.PlaybackEndListener wrap(VoicePlaybackListener bingListener, MediaIdentifiable mediaMessage) {
            return new BingPlaybackEndListener(bingListener, mediaMessage);
        }

        @Override
        public void onPlaybackEnd(MediaPlayer player) {
            // The player is reset and released before the listener runs, so nothing may touch it
            // after this call.
            player.reset();
            player.release();
            if (bingListener != null) {
                bingListener.onPlaybackEnd(mediaMessage);
            }
        }
    }
