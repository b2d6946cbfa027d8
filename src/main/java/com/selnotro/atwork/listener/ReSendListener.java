package com.selnotro.atwork.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

/**
 * Sends a message again when its resend button is tapped.
 */
public interface ReSendListener {
    void onMessagePosted(PostMessage postMessage);
}
