package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;

/**
 * Playback of a voice (bing or burn-after-reading) message: it started, then it ended.
 */
public interface VoicePlaybackListener {

    void start();

    void onPlaybackEnd(MediaIdentifiable mediaIdentifiable);
}
