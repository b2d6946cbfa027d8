package com.selnotro.atwork.socket.pipeline;

import com.selnotro.atwork.socket.packet.Packet;

/**
 * 数据包流水线中的一个处理点，处理完成后将数据包交给下一个处理点
 */
public interface PacketStage {

  /**
   * 当前的数据包处理
   *
   * @param packet 当前的数据包
   */
  Packet process(Packet packet);

}
