/*
 * Sets an outgoing packet's digest to what the supplied MessageDigester computes from its message.
 * HeaderEncodeStage writes the digest's length as one byte, so only digests up to 255 bytes keep
 * their length on the wire.
 */
package com.selnotro.atwork.socket.encode;

import com.selnotro.atwork.socket.MessageDigester;
import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.PacketStage;

/**
 * 消息签名
 */
public class DigestEncodeStage implements PacketStage {

    /**
     * 消息的签名
     */
    private MessageDigester digester;

    public DigestEncodeStage(MessageDigester digester) {
        this.digester = digester;
    }

    /**
     * 当前的数据包处理
     *
     * @param packet 当前的数据包
     */
    @Override
    public Packet process(Packet packet) {
        packet.setDigest(digester.digest(packet.getMessage()));
        return packet;
    }


}
