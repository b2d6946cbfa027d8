/*
 * Plays one Bing voice message on a background AsyncTask and polls until the audio ends or a newer
 * playback replaces it. It then plays the end-of-playback sound, and that sound's completion goes
 * to BingPlaybackEndListener. The String parameter is the play token that VoiceRecordPlayer stored
 * in its static playToken when it queued this task. Comparing the two tokens is how the task
 * learns it has been replaced.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.modules.bing.listener.VoicePlaybackListener;

final class BingVoiceTask extends AsyncTask<String, Void, Void> {
        final Context context;
        final MediaIdentifiable mediaMessage;
        final VoicePlaybackListener listener;

        BingVoiceTask(Context context, MediaIdentifiable mediaMessage, VoicePlaybackListener listener) {
            this.context = context;
            this.mediaMessage = mediaMessage;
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
            boolean voiceOpen = VoiceModeHelper.isVoiceModeOpen(AtworkApplication.appContext, true);
            String localPath = VoiceMessage.getAmrPath(context, mediaMessage.getDeliveryId());
            // The upload helper is called and the cached path is resolved even when voice mode is
            // off; in that case nothing is played and the listener is not told anything.
            MediaUploadHelper.uploadMediaFile(context, mediaMessage, localPath);
            localPath = FileCache.getInstance().getFilePath(localPath, false);

            if (voiceOpen) {
                VoiceModeHelper.getInstance().applyVoiceMode(context);
                VoiceRecordPlayer.setCurrentMessage(mediaMessage);
                if (listener != null) {
                    listener.start();
                }
                MediaPlayer player = VoiceRecordPlayer.createPlayer(localPath);
                // Polls every 300 ms. The loop exits when the player stops by itself or when
                // playToken no longer equals this task's token, for example after stopPlaying or a
                // new play call. Tasks run on the serial executor, so leaving this loop is what
                // lets the next queued playback start. The end sound still plays after either kind
                // of exit.
                while (true) {
                    if (!player.isPlaying()) {
                        break;
                    }
                    String token = params[0];
                    if (VoiceRecordPlayer.playToken.equals(token)) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                VoiceRecordPlayer.playEndSound(context, player, BingPlaybackEndListener.wrap(this.listener, this.mediaMessage));
            }
            MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
            return null;
        }
    }
