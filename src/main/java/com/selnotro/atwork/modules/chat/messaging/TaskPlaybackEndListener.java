/*
 * Completion handler for the end sound of an ordinary voice message. It keeps the PlaybackTask
 * that started playback, along with the message, and gives the finished player back to
 * task.finishPlayback.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.media.MediaPlayer;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;

final class TaskPlaybackEndListener implements VoiceRecordPlayer.PlaybackEndListener {

    /** 委托对象 */
    private final PlaybackTask task;
    private final VoiceMessage voiceMessage;

    private TaskPlaybackEndListener(PlaybackTask task, VoiceMessage voiceMessage) {
        this.task = task;
        this.voiceMessage = voiceMessage;
    }

    /**
     * 外部静态方法来提供实例对象
     */
    public static VoiceRecordPlayer.PlaybackEndListener  wrap(PlaybackTask task, VoiceMessage voiceMessage) {
        return new TaskPlaybackEndListener(task, voiceMessage);
    }

    @Override
    public void onPlaybackEnd(MediaPlayer player) {
        task.finishPlayback(this.voiceMessage, player);
    }
}
