/*
 * Turns the body of an inbound type-6 IM socket packet into a chat message: the bytes are
 * AES-decrypted through AesCrypto when AppConfig.encryptImSocket is set, read as UTF-8 JSON and
 * parsed by MessageJsonUtil.
 */
package com.selnotro.atwork.socket.decode;

import com.selnotro.atwork.socket.MessageDecoder;
import com.selnotro.atwork.socket.crypto.AesCrypto;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MapPayloadMessage;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;

import java.nio.charset.Charset;

/**
 * IM Socket 数据解码
 */
public class InboundDecoder implements MessageDecoder {

    /**
     * 解码
     */
    @Override
    public MapPayloadMessage decode(int type, byte[] body) {
        // Any type other than 6 skips all decoding, and null is returned.
        ChatMessage2 currentMessage = null;
        if(6 == type) {
            byte[] bodyBytes = body;

            //判断是否需要解密处理
            if(AppConfig.encryptImSocket) {
                LogUtil.e("IM_SOCKET:", "aes128 解密处理 -> ");
                // A failed decryption yields an empty array, so the JSON text below becomes empty.
                bodyBytes = AesCrypto.decrypt(bodyBytes);
            }

            String msgJson = new String(bodyBytes, Charset.forName("UTF-8"));
            currentMessage = MessageJsonUtil.parseMessage(msgJson);
        }
        return currentMessage;
    }



}
