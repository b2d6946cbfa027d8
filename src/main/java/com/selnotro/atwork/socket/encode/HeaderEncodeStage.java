/*
 * Assembles outbound content from the type, digest and body that earlier stages set, in the layout
 * the decode stages read back.
 */
package com.selnotro.atwork.socket.encode;

import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.PacketStage;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 数据包头部编码
 */
public class HeaderEncodeStage implements PacketStage {

    /**
     * 拼接多个字节数组
     */
    private static byte[] concat(byte[] first, byte[]... rest) {
        // Copies first into a buffer sized for all the arrays, then appends each rest array in
        // order. Lengths 1, 1, 16, 2 and 300 give 320 bytes.
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * 当前的数据包处理
     *
     * @param packet 当前的数据包
     */
    @Override
    public Packet process(Packet packet) {
        /**
         * Content = 消息类型（1）+签名长度（1）+签名（N）+消息长度（2）+消息体（M）
         */
        byte[] type = {(byte) (packet.getType() << 4)};

        // Type 6 became 0x60 above, so the qos nibble is always written as 0. This cast keeps only
        // the low 8 bits of the digest length, so 256 becomes 0.
        byte[] digestLength = {(byte) packet.getDigest().length};

        //签名N
        byte[] digest = packet.getDigest();

        // The length is written as two big-endian bytes. A body over 65535 bytes wraps, so 70000
        // is written as 4464.
        byte[] bodyLength = ByteBuffer.allocate(2).putShort((short) (packet.getBody().length & 0xffff)).array();

        byte[] content = concat(type, digestLength, digest, bodyLength, packet.getBody());
        packet.setContent(content);

        return packet;
    }


}
