/*
 * Serializes an outgoing message to JSON, logs it and returns its bytes, AES-encrypting them
 * through AesCrypto when the message asks for it.
 */
package com.selnotro.atwork.socket.decode;

import com.selnotro.atwork.socket.Encoder;
import com.selnotro.atwork.socket.crypto.AesCrypto;
import com.selnotro.atwork.infrastructure.newmessage.MapPayloadMessage;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;

/**
 * IM Socket数据包编码
 */
public class OutboundEncoder implements Encoder {

    /**
     * 编码
     */
    @Override
    public byte[] encode(MapPayloadMessage message) {
        String s = MessageJsonUtil.toJson(message);
        LogUtil.logStart("IM_SOCKET:");
        LogUtil.e("IM_SOCKET:", "发送消息 -> " + LogUtil.formatLog(s));
        LogUtil.logEnd("IM_SOCKET:");
        // Encryption is chosen per message through needEncrypt, not by AppConfig.encryptImSocket
        // as on the decode side. A failed encryption returns an empty array, so the body would be
        // empty.
        byte[] encodeBody;

        //需要加密的消息
        if (message.needEncrypt()) {
            //处理aes128
            encodeBody = AesCrypto.encrypt(s.getBytes());
            //加密后不能转化为字符串,否则会出现乱码
            LogUtil.e("IM_SOCKET:", "aes128 加密处理 -> " + new String(encodeBody));
        } else {
            encodeBody = s.getBytes();
        }

        return encodeBody;
    }

}
