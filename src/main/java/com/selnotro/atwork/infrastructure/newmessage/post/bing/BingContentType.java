package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * What the body of a bing is: text or a voice recording.
 */
public enum BingContentType {

    TEXT,

    VOICE
}
