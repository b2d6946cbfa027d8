/*
 * Uses one thread per received frame. run builds a Packet from the raw bytes and passes it through
 * the type, qos, digest and message decode stages in that order, each working on the same packet.
 * It then gives the decoded message to the listener on this same thread. A stage returning false
 * ends the run without delivery, an exception drops the frame, and a packet left without a message
 * reaches no listener.
 */
package com.selnotro.atwork.socket.pipeline;

import android.util.Log;

import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;
import com.selnotro.atwork.socket.MessageListener;
import com.selnotro.atwork.socket.decode.InboundDecoder;
import com.selnotro.atwork.socket.decode.stage.DigestDecodeStage;
import com.selnotro.atwork.socket.decode.stage.MessageDecodeStage;
import com.selnotro.atwork.socket.decode.stage.QosDecodeStage;
import com.selnotro.atwork.socket.decode.stage.TypeDecodeStage;
import com.selnotro.atwork.socket.packet.Packet;

/**
 * 接收线程: decodes one received frame (类型, 指令, 签名, 消息) and hands the message to the listener
 */
public class MessageReceiver extends Thread {

    private static final String TAG = MessageReceiver.class.getSimpleName();

    private final byte[] content;

    private final MessageListener listener;

    public MessageReceiver(byte[] content, MessageListener listener) {
        this.content = content;
        this.listener = listener;
    }

    @Override
    public void run() {
        Packet packet = Packet.fromContent(content);
        // Fresh stage objects for each frame, so stage objects are never shared between receiver
        // threads.
        DecodeStage[] stages = {
                new TypeDecodeStage(),
                new QosDecodeStage(),
                new DigestDecodeStage(),
                new MessageDecodeStage(new InboundDecoder())
        };
        try {
            for (DecodeStage stage : stages) {
                if (!stage.process(packet)) {
                    return;
                }
            }
        } catch (Exception e) {
            // a frame whose digest or body length does not fit its content is dropped
            Log.e(TAG, "解码失败, 丢弃数据包", e);
            return;
        }

        AbstractMessage message = packet.getMessage();
        // With no listener the frame is still decoded, then discarded.
        if (message != null && listener != null) {
            listener.onMessageReceived(message);
        }
    }
}
