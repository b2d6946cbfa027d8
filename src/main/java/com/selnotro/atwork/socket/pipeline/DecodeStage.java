package com.selnotro.atwork.socket.pipeline;

import com.selnotro.atwork.socket.packet.Packet;

/**
 * 解码流水线中的一个处理点: reads its part of the received packet's content into the packet
 */
public interface DecodeStage {

    /**
     * 当前的数据包处理
     *
     * @param packet 当前的数据包
     * @return false to stop the pipeline here
     */
    boolean process(Packet packet) throws Exception;

}
