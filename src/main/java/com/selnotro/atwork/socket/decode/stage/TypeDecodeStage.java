/*
 * Stores the high 4 bits of content byte 0 as the packet type, so 0x61 gives type 6. The 0xff mask
 * before the shift makes 0xF0 give 15 rather than -1.
 */
package com.selnotro.atwork.socket.decode.stage;

import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.DecodeStage;

public class TypeDecodeStage implements DecodeStage {
    @Override
    public boolean process(Packet packet) throws Exception {
        //消息类型为首字节的高4位
        packet.setType((packet.getContent()[0] & 0xff) >> 4);
        return true;
    }
}
