package com.selnotro.atwork.socket;

import com.selnotro.atwork.infrastructure.newmessage.MapPayloadMessage;

/**
 * IM Socket 消息体编码: turns one outgoing message into the body bytes of its frame
 */
public interface Encoder {

    /**
     * 编码
     */
    public byte[] encode(MapPayloadMessage message);
}
