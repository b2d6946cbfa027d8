/*
 * Carries one IM socket packet through the encode or decode stages; each stage reads fields that
 * earlier stages set and fills in its own. fromMessage starts an outbound packet from a message,
 * and later stages derive its type, digest, body and content. fromContent starts an inbound packet
 * from raw bytes, and later stages derive its type, qos, digest, body and message.
 */
package com.selnotro.atwork.socket.packet;

import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;

import java.io.Serializable;

/**
 * 通信包
 */
public class Packet implements Serializable {

    /**
     * 消息
     */
    private AbstractMessage message;

    /**
     * 数据包原始字节
     */
    private byte[] content;

    /**
     * 消息类型
     */
    private int type;

    /**
     * 消息指令
     */
    private int qos;

    /**
     * 消息签名
     */
    private byte[] digest = EMPTY;

    /**
     * 消息体
     */
    private byte[] body = EMPTY;

    /**
     * A shared zero-length default for digest and body, so their lengths read as 0, instead of
     * failing, before a stage sets them. As a static field it is initialized before any instance
     * exists, even though it is declared after the instance fields.
     */
    private static final byte[] EMPTY = new byte[0];

    public static Packet fromMessage(AbstractMessage newMsg) {
        return new Packet(newMsg);
    }

    public Packet(AbstractMessage message) {
        super();
        this.message = message;
    }

    private Packet(byte[] content) {
        super();
        this.content = content;
    }

    public static Packet fromContent(byte[] content) {
        return new Packet(content);
    }

    public AbstractMessage getMessage() {
        return message;
    }

    public void setMessage(AbstractMessage message) {
        this.message = message;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public byte[] getDigest() {
        return digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
