/*
 * Plays an ordinary voice message on a background AsyncTask and handles what follows. runPlayback
 * polls the player while the static playToken still matches this task's token, and restarts the
 * clip whenever VoiceRecordPlayer.stopRequested is set. On natural completion it plays the end
 * sound, whose listener calls finishPlayback: the player is released, voice mode is reset and a
 * next-voice broadcast goes out. When the task is replaced, it releases the player at once and
 * notifies BaseFragment that playback ended.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.modules.chat.listener.ChatInputListener;

/**
     * 非 Bing 语音播放
     */
    final class PlaybackTask extends AsyncTask<String, Void, Void> {
        final Context context;
        final VoiceMessage voiceMessage;
        final ChatInputListener listener;
        /**
         * Set from isPlayNext; when true, runPlayback skips applyVoiceMode before playing.
         */
        final boolean fromQueue;

        PlaybackTask(Context context, VoiceMessage audioMessage, boolean isPlayNext, ChatInputListener listener) {
            this.context = context;
            this.voiceMessage = audioMessage;
            this.fromQueue = isPlayNext;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... params) {
            MobileDispatcher.IxnodorThreadStart();
            Void result = runPlayback(params);
            MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
            return result;

        }

        protected Void runPlayback(String... params) {
            MobileDispatcher.IxnodorThreadStart();
            boolean isVoiceModeOpen = VoiceModeHelper.isVoiceModeOpen(AtworkApplication.appContext, true);
            String soundPath = VoiceMessage.getAmrPath(context, voiceMessage.getDeliveryId());
            MediaUploadHelper.uploadMediaFile(context, voiceMessage, soundPath);
            soundPath = FileCache.getInstance().getFilePath(soundPath, false);

            if (isVoiceModeOpen) {

                if (!fromQueue) {
                    VoiceModeHelper.getInstance().applyVoiceMode(context);
                }
                VoiceRecordPlayer.setCurrentMessage(voiceMessage);
                if (listener != null) {
                    listener.onInputFocus();
                }

                MediaPlayer player = VoiceRecordPlayer.createPlayer(soundPath);
                // set when the play token changed, i.e. playback was stopped
                boolean stopped = false;
                while (true) {
                    // The loop keeps going while a stop request is pending, even after the player
                    // has finished, so restartIfStopRequested can start the clip again from the
                    // beginning.
                    boolean shouldContinue = VoiceRecordPlayer.stopRequested || player.isPlaying();
                    if (!shouldContinue) {
                        break;
                    }
                    player = restartIfStopRequested(soundPath, player);
                    String token = params[0];
                    // A different token means stopPlaying or another play call has replaced this
                    // task. Setting stopped makes the code below skip the end sound and the
                    // next-voice broadcast.
                    if (VoiceRecordPlayer.playToken.equals(token)) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        stopped = true;
                        break;

                    }
                }
                if (!stopped) {
                    VoiceRecordPlayer.playEndSound(context, player, TaskPlaybackEndListener.wrap(this, voiceMessage));
                } else {
                    releasePlayer(player);
                    finishSession(true);
                }
            } else {
                // With voice mode closed nothing plays. Only the message's playing flag is
                // cleared, and no broadcast or end notification is sent.
                voiceMessage.playing = false;
            }
            MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
            return null;
        }

        /**
         * Reached through TaskPlaybackEndListener after the end sound completes. The broadcast is
         * sent last, so receivers act only after this player is released and voice mode is reset.
         */
        void finishPlayback(VoiceMessage voiceMessage, MediaPlayer player) {
            releasePlayer(player);
            finishSession(false);
            sendPlayNextBroadcast(voiceMessage);
        }

        private void releasePlayer(MediaPlayer player) {
            player.reset();
            player.release();
            voiceMessage.playing = false;
        }

        /**
         * Swaps in a fresh player on the same file, so a stop request restarts the clip instead of
         * ending it. Clearing the flag means each request restarts the clip only once.
         */
        private MediaPlayer restartIfStopRequested(String localPath, MediaPlayer player) {
            if (VoiceRecordPlayer.stopRequested) {
                player.stop();
                player.release();
                player = VoiceRecordPlayer.createPlayer(localPath);
                VoiceRecordPlayer.stopRequested = false;
            }
            return player;
        }

        private void sendPlayNextBroadcast(VoiceMessage voiceMessage) {
            // Goes through LocalBroadcastManager, so only receivers registered in this app process
            // get it; the finished message is carried as the extra.
            Intent playingIntent = new Intent("plaing_next_voice");
            playingIntent.putExtra("stop_playing_voice_content", voiceMessage);
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(playingIntent);
        }

        /**
         * The play-end notification is sent only when the task was replaced; after natural
         * completion the next-voice broadcast is sent instead.
         */
        private void finishSession(boolean shouldNotifyPlayEnd) {
            ChatHelper.resetVoiceMode();
            if (shouldNotifyPlayEnd) {
                VoiceRecordPlayer.notifyPlayEnd();
            }
        }

    }
