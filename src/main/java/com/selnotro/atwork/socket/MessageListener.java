package com.selnotro.atwork.socket;

import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;

/**
 * 接收消息的回调: gets each message that a received frame decodes into
 */
public interface MessageListener {

    /**
     * Called on the frame's own MessageReceiver thread.
     */
    public void onMessageReceived(AbstractMessage message);
}
