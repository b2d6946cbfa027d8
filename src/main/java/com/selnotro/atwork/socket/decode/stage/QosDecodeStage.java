/*
 * Stores the low 4 bits of content byte 0 as the packet's qos, so byte 0x61 gives qos 1.
 */
package com.selnotro.atwork.socket.decode.stage;

import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.DecodeStage;

public class QosDecodeStage implements DecodeStage {
    @Override
    public boolean process(Packet packet) throws Exception {
        packet.setQos(packet.getContent()[0] & 0x0f);
        return true;
    }
}
