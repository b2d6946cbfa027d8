/*
 * Sets qos to 0 on outbound packets. HeaderEncodeStage never writes qos, so the low nibble of byte
 * 0 is 0 either way.
 */
package com.selnotro.atwork.socket.encode;

import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.PacketStage;

/**
 * 消息指令编码
 */
public class QosEncodeStage implements PacketStage {

    /**
     * 当前的数据包处理
     *
     * @param packet 当前的数据包
     */
    @Override
    public Packet process(Packet packet) {
        //消息指令
        packet.setQos(0);

        return packet;
    }


}
