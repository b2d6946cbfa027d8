/*
 * Cuts the message body out of inbound content and turns it into a message object chosen by packet
 * type. It relies on earlier stages having set the digest, because the two length bytes and the
 * body follow it directly, and on their having set the type. Types 2, 5 and 6 yield parsed
 * messages; types 1, 3, 4 and 15 yield new empty messages; any other type stores null.
 */
package com.selnotro.atwork.socket.decode.stage;

import com.selnotro.atwork.socket.MessageDecoder;
import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.DecodeStage;
import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;
import com.selnotro.atwork.infrastructure.newmessage.CallMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.ControlMessage;
import com.selnotro.atwork.infrastructure.newmessage.PingMessage;
import com.selnotro.atwork.infrastructure.newmessage.SignedRequest;
import com.selnotro.atwork.infrastructure.newmessage.SystemMessage;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;

import java.nio.ByteBuffer;

/**
 * 消息解码
 */
public class MessageDecodeStage implements DecodeStage {

    /**
     * 解码
     */
    private MessageDecoder decoder;

    public MessageDecodeStage(MessageDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * 当前的数据包处理
     *
     * @param packet 当前的数据包
     */
    @Override
    public boolean process(Packet packet) throws Exception {
        /**
         * Content = 消息类型（1）+签名长度（1）+签名（N）+消息长度（2）+消息体（M）
         */
        byte[] lengthBytes = new byte[2];

        //拿到内容长度的那2个字节
        System.arraycopy(packet.getContent(), packet.getDigest().length + 2, lengthBytes, 0, 2);
        //消息长度为无符号的2个字节
        int contentLength = ByteBuffer.wrap(lengthBytes).getShort() & 0xffff;

        // With a 16-byte digest, the length sits big-endian at indexes 18–19; 0x01 0x2C gives 300,
        // and the body spans indexes 20–319. The 0xffff mask makes 0xFFFF read as 65535 rather
        // than -1.
        byte[] bodyBytes = new byte[contentLength];
        System.arraycopy(packet.getContent(), packet.getDigest().length + 4, bodyBytes, 0, contentLength);
        packet.setBody(bodyBytes);

        AbstractMessage currentMessage = null;
        if (packet.getType() == 6 || packet.getType() == 2) {
            //解码
            currentMessage = decoder.decode(packet.getType(), bodyBytes);
        }

        //普通聊天消息
        if (packet.getType() == 2) {
            // For type 2, the decoder's result from above is replaced here by parsing the body
            // again as a ChatMessage.
            currentMessage = MessageJsonUtil.parseBody(bodyBytes, new ChatMessage());
        }

        //系统消息
        if (packet.getType() == 3) {
            currentMessage = new SystemMessage();
        }

        //登陆请求
        if (packet.getType() == 1) {
            currentMessage = new SignedRequest();
        }

        //心跳连接
        if (packet.getType() == 4) {
            currentMessage = new PingMessage();
        }

        //视频请求和电话请求
        if (packet.getType() == 5) {
            currentMessage = MessageJsonUtil.parseBody(bodyBytes, new CallMessage());
        }

        //控制消息
        if (packet.getType() == 15) {
            currentMessage = new ControlMessage();
        }
        packet.setMessage(currentMessage);
        return true;
    }


}
