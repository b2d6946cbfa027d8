package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;

/**
 * Takes a voice message just recorded to send it.
 */
interface MessagePoster {
    void postMessage(VoiceMessage message);
}
