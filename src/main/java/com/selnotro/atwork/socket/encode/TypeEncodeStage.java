/*
 * Copies the message's own type onto the packet. Only values 0–15 survive HeaderEncodeStage's
 * shift into the high nibble of one byte.
 */
package com.selnotro.atwork.socket.encode;

import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.PacketStage;

/**
 * 消息类型编码
 */
public class TypeEncodeStage implements PacketStage {

    /**
     * 当前的数据包处理
     *
     * @param packet 当前的数据包
     */
    @Override
    public Packet process(Packet packet) {
        //消息类型
        packet.setType(packet.getMessage().getMessageType());

        return packet;
    }


}
