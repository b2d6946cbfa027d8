package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.selnotro.atwork.modules.bing.listener.VoicePlaybackListener;

/**
 * Playback of a burn-after-reading voice message: the start shows the playing wave
 * (runCallback), the end updates the screen (updateStatus); both on the main thread.
 */
abstract class RecordStatusListener implements VoicePlaybackListener {

    abstract void runCallback();

    abstract void updateStatus();

    @Override
    public void onPlaybackEnd(MediaIdentifiable mediaIdentifiable) {
        stop(mediaIdentifiable);
    }

    abstract void stop(MediaIdentifiable mediaIdentifiable);
}
