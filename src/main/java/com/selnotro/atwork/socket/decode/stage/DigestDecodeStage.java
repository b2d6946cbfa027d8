/*
 * Reads the inbound signature: byte 1 of the content is its length N, and bytes 2 to N+1 become
 * the packet's digest, which MessageDecodeStage needs for its offsets.
 */
package com.selnotro.atwork.socket.decode.stage;

import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.DecodeStage;

public class DigestDecodeStage implements DecodeStage {
    @Override
    public boolean process(Packet packet) throws Exception {
        // Masking with 0xff keeps lengths 128–255 positive. For 0x10, 16 bytes are copied from
        // indexes 2–17, and content that is too short makes arraycopy throw.
        int digestLength = packet.getContent()[1] & 0xff;
        byte[] digest = new byte[digestLength];
        System.arraycopy(packet.getContent(), 2, digest, 0, digestLength);
        packet.setDigest(digest);
        return true;
    }
}
