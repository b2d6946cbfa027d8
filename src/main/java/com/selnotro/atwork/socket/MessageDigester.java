package com.selnotro.atwork.socket;

import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;

/**
 * 消息签名: gives the digest bytes that a frame carries after its digest length byte
 */
public interface MessageDigester {

    /**
     * 签名, at most 127 bytes (the frame holds its length in one signed byte)
     */
    public byte[] digest(AbstractMessage message);
}
