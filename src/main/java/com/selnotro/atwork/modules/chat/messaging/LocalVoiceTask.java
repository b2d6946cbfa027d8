/*
 * Plays a voice file given by path, with no message attached, on a background AsyncTask. It
 * resolves the path through FileCache, applies voice mode, and signals the start through
 * BaseFragment and the input listener. It polls the MediaPlayer while VoiceRecordPlayer's play
 * token still matches the task's own. Last, it plays the end sound with ChatPlaybackEndListener,
 * which releases the player and calls onInputBlur.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.modules.chat.detail.BaseFragment;
import com.selnotro.atwork.modules.chat.listener.ChatInputListener;

final class LocalVoiceTask extends AsyncTask<String, Void, Void> {
        final String localPath;
        final Context context;
        final ChatInputListener listener;

        LocalVoiceTask(String localPath, Context context, ChatInputListener listener) {
            this.localPath = localPath;
            this.context = context;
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
            // When voice mode is not open, the task returns without playing anything and without
            // calling the listener.
            boolean voiceOpen = VoiceModeHelper.isVoiceModeOpen(AtworkApplication.appContext, true);
            String localPath = FileCache.getInstance().getFilePath(this.localPath, false);

            if (voiceOpen) {
                VoiceModeHelper.getInstance().applyVoiceMode(context);
                // Unlike the message tasks, this one does not call setCurrentMessage, so
                // VoiceRecordPlayer.currentMessage keeps its previous value.
                BaseFragment.onVoicePlayStarted();

                if (listener != null) {
                    listener.onInputFocus();
                }
                MediaPlayer player = VoiceRecordPlayer.createPlayer(localPath);

                // Exits within about 300 ms of a token change. The end sound still plays when the
                // loop ends because a newer playback took over.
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
                VoiceRecordPlayer.playEndSound(context, player, ChatPlaybackEndListener.wrap(listener));
            }
            MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
            return null;
        }

    }
