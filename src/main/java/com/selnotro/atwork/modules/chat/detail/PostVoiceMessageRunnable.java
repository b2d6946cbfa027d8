/*
 * A Runnable that posts one VoiceMessage through a MessagePoster, between MobileDispatcher's
 * thread start and end calls. Poster and message are fixed by create, so running the same instance
 * twice posts the same message object twice.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;

final class PostVoiceMessageRunnable implements Runnable {
    private final MessagePoster poster;
    /**
     * Captured by reference, so any changes made to the message before the Runnable runs are what
     * gets posted.
     */
    private final VoiceMessage message;

    private PostVoiceMessageRunnable(MessagePoster poster, VoiceMessage message) {
        this.poster = poster;
        this.message = message;
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // Posting is delegated entirely to MessagePoster; this class adds only the thread
        // bracketing.
        this.poster.postMessage(this.message);
        // Not reached if postMessage throws, since there is no finally block.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }

    public static Runnable create(MessagePoster poster, VoiceMessage message) {
        return new PostVoiceMessageRunnable(poster, message);
    }
}
