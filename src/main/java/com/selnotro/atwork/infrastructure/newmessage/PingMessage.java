/*
 * Heartbeat message on the system side: type code 4, with fixed toString text.
 */
package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Ping消息,心跳包
 */
public class PingMessage extends BaseSystemMessage {

    @Override
    public int getMessageType() {
        return 4;
    }

    @Override
    public String toString() {
        return "【消息】: 心跳Ping";
    }
}
