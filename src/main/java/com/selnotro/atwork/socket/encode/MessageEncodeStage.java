/*
 * Fills an outbound packet's body with the Encoder's bytes when the message is a
 * MapPayloadMessage. Any other message keeps the empty default body, so its header carries body
 * length 0.
 */
package com.selnotro.atwork.socket.encode;

import com.selnotro.atwork.socket.Encoder;
import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.PacketStage;
import com.selnotro.atwork.infrastructure.newmessage.MapPayloadMessage;

/**
 * 消息编码
 */
public class MessageEncodeStage implements PacketStage {

    /**
     * 编码
     */
    private Encoder encoder;

    public MessageEncodeStage(Encoder encoder) {
        this.encoder = encoder;
    }

    /**
     * 当前的数据包处理
     *
     * @param packet 当前的数据包
     */
    @Override
    public Packet process(Packet packet) {
        if (packet.getMessage() instanceof MapPayloadMessage) {
            byte[] bodyBytes = encoder.encode((MapPayloadMessage) packet.getMessage());
            packet.setBody(bodyBytes);
        }

        return packet;
    }


}
