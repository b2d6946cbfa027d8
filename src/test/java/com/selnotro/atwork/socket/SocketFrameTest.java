/*
 * Checks the IM socket's framing end to end. The encode method runs a message through the same
 * encode stages the service uses. The receive method feeds the joined frames to ConnectionManager
 * through a fake Connection on a daemon thread. Each decoded message lands in the received queue
 * through the listener. A frame here is a type/QoS byte, a digest-length byte, the digest, a
 * two-byte big-endian body length and then the body. Malformed frames are also handed straight to
 * MessageReceiver.run to check that nothing reaches the listener.
 */
package com.selnotro.atwork.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;
import com.selnotro.atwork.infrastructure.newmessage.MapPayloadMessage;
import com.selnotro.atwork.infrastructure.newmessage.SignedRequest;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;
import com.selnotro.atwork.socket.decode.OutboundEncoder;
import com.selnotro.atwork.socket.encode.DigestEncodeStage;
import com.selnotro.atwork.socket.encode.HeaderEncodeStage;
import com.selnotro.atwork.socket.encode.MessageEncodeStage;
import com.selnotro.atwork.socket.encode.QosEncodeStage;
import com.selnotro.atwork.socket.encode.TypeEncodeStage;
import com.selnotro.atwork.socket.packet.Packet;
import com.selnotro.atwork.socket.pipeline.MessageReceiver;
import com.selnotro.atwork.socket.pipeline.PacketStage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * IM frames: what the socket's encode stages write (type/QoS byte, digest length and digest, 2-byte
 * body length, body) is read back by ConnectionManager and decoded by MessageReceiver; frames whose
 * lengths do not fit are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketFrameTest {

    /**
     * Decoded messages from whichever thread decodes them land here; tests poll with timeouts, so
     * a missing message shows up as null instead of a hang.
     */
    private final BlockingQueue<AbstractMessage> received = new LinkedBlockingQueue<>();

    private final MessageListener listener = received::add;

    @After
    public void tearDown() {
        // Puts a fresh SocketConnection back in the singleton so later tests do not read this
        // test's finished byte stream.
        ConnectionManager.getInstance().setConnection(new SocketConnection());
    }

    @Test
    public void handshakeAndChatFramesAreReadAndDecodedBack() throws Exception {
        SignedRequest handshake = SignedRequest.create().setSecret("token").setClientId("c1")
                .setDeviceId("d1").setTenantId("atwork").signRequest();
        byte[] handshakeFrame = encode(handshake);
        TextChatMessage text = chatMessage("hi bob");
        byte[] chatFrame = encode(text);

        // The first byte differs by message kind: 0x10 for the handshake, 0x60 for a chat message.
        assertEquals(0x10, handshakeFrame[0] & 0xff);
        assertEquals(0x60, chatFrame[0] & 0xff);
        // An MD5 digest is 16 bytes, so the body length sits at offsets 18 and 19, high byte
        // first; a 120-byte frame, for example, must declare 120 - 20 = 100 body bytes.
        assertEquals(16, chatFrame[1]);
        assertEquals(chatFrame.length - 2 - 16 - 2, ((chatFrame[18] & 0xff) << 8) | (chatFrame[19] & 0xff));

        receive(handshakeFrame, chatFrame);

        // Both messages are polled before either is checked, and the chat is picked by its type,
        // so the test does not depend on the order of decoding.
        AbstractMessage first = received.poll(5, TimeUnit.SECONDS);
        AbstractMessage second = received.poll(5, TimeUnit.SECONDS);
        AbstractMessage chat = first instanceof SignedRequest ? second : first;
        assertTrue((first instanceof SignedRequest) || (second instanceof SignedRequest));
        assertTrue(chat instanceof TextChatMessage);
        assertEquals("hi bob", ((TextChatMessage) chat).text);
        assertEquals(text.deliveryId, ((TextChatMessage) chat).deliveryId);
    }

    @Test
    public void framesWhoseLengthsDoNotFitAreDropped() throws Exception {
        byte[] chatFrame = encode(chatMessage("after the bad header"));

        // a digest length above 127 is read unsigned: the frame (144-byte digest, no body) is
        // dropped whole, the next frame is read as usual
        byte[] wideEmpty = new byte[2 + 144 + 2];
        wideEmpty[0] = 0x60;
        wideEmpty[1] = (byte) 0x90;
        receive(wideEmpty, chatFrame);
        TextChatMessage next = (TextChatMessage) received.poll(5, TimeUnit.SECONDS);
        assertEquals("after the bad header", next.text);
        // Nothing more may arrive: the wide empty frame must not yield a message of its own.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));

        // a body length beyond the frame's end, or a digest running past it: nothing is handed on
        byte[] longBody = chatFrame.clone();
        // 0x7fff declares 32767 body bytes, far more than the chat frame holds.
        longBody[18] = 0x7f;
        longBody[19] = (byte) 0xff;
        new MessageReceiver(longBody, listener).run();
        byte[] longDigest = chatFrame.clone();
        // A 127-byte digest would end at offset 129, past the 100 bytes kept below, so not even
        // the body length can be read.
        longDigest[1] = 127;
        new MessageReceiver(Arrays.copyOf(longDigest, 100), listener).run();
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void longPayloadsAndWideDigestsAreReadWhole() throws Exception {
        // The 40000-character text makes the body far longer than one 3-byte read, so the reader
        // has to gather it across many reads.
        String text = new String(new char[40000]).replace('\0', 'x');
        receive(encode(chatMessage(text)), encode(chatMessage("after the long one")));
        // A set is used because the two messages may come out in either order.
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            texts.add(((TextChatMessage) received.poll(5, TimeUnit.SECONDS)).text);
        }
        assertEquals(new HashSet<>(Arrays.asList(text, "after the long one")), texts);

        // a 200-byte digest: its length byte is read unsigned and the message decodes
        byte[] chatFrame = encode(chatMessage("wide digest"));
        // Keeps the chat frame's two length bytes and its body, which start at offset 18, and
        // places them after a 200-byte digest left as zeros, so they start at 2 + 200 = 202.
        byte[] wide = new byte[2 + 200 + chatFrame.length - 18];
        wide[0] = 0x60;
        wide[1] = (byte) 200;
        System.arraycopy(chatFrame, 18, wide, 202, chatFrame.length - 18);
        new MessageReceiver(wide, listener).run();
        assertEquals("wide digest", ((TextChatMessage) received.poll(5, TimeUnit.SECONDS)).text);
    }

    private TextChatMessage chatMessage(String text) {
        TextChatMessage message = TextChatMessage.newOutgoingMessage(RuntimeEnvironment.getApplication(), text,
                "u1001", "atwork", ChatType.User, null, null, false, -1L, -1L, null);
        message.from = "u1002";
        return message;
    }

    /**
     * The frame through the socket's encode stages, in the order the IM service runs them, with an
     * MD5 digest of the body.
     */
    private static byte[] encode(AbstractMessage message) {
        // The digest covers the message's JSON as UTF-8 bytes; MD5 gives 16 bytes, which sets the
        // offsets the tests check.
        MessageDigester digester = m -> {
            try {
                return MessageDigest.getInstance("MD5").digest(MessageJsonUtil.toJson((MapPayloadMessage) m).getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide MD5, so this is not expected; it is rethrown
                // unchecked because the lambda cannot throw a checked exception.
                throw new IllegalStateException(e);
            }
        };
        // Each stage receives the packet returned by the one before it, so this order decides the
        // byte layout; the content is read only after the last stage.
        PacketStage[] stages = {
                new TypeEncodeStage(),
                new QosEncodeStage(),
                new MessageEncodeStage(new OutboundEncoder()),
                new DigestEncodeStage(digester),
                new HeaderEncodeStage()
        };
        Packet packet = Packet.fromMessage(message);
        for (PacketStage stage : stages) {
            packet = stage.process(packet);
        }
        return packet.getContent();
    }

    /**
     * Lets ConnectionManager read the given bytes as the socket's input, on its own thread, at most
     * 3 bytes per read as when packets split a frame.
     */
    private void receive(byte[]... frames) throws Exception {
        // All frames go into one stream, following each other as they would on the socket.
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            all.write(frame);
        }
        final InputStream in = new ByteArrayInputStream(all.toByteArray()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Reads return at most 3 bytes, so a frame's header and body arrive split, e.g.
                // bytes 0–2, then 3–5; smaller requests pass through unchanged.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        // Only getInputStream matters to the reader; connect and close do nothing, and the
        // connection always reports itself open and connected.
        ConnectionManager.getInstance().setConnection(new Connection() {
            @Override
            public void connect(Context context, Handler handler, InetSocketAddress addresse, int timeoutInMilliseconds, boolean isSMP) {
            }

            @Override
            public OutputStream getOutputStream() {
                return null;
            }

            @Override
            public InputStream getInputStream() {
                return in;
            }

            @Override
            public boolean isClosed() {
                return false;
            }

            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public void close() {
            }
        });
        // startReceiving keeps reading from the stream, so it runs on its own thread while the
        // test waits on the queue.
        Thread reader = new Thread(() -> {
            try {
                ConnectionManager.getInstance().startReceiving(listener);
            } catch (Exception ignored) {
                // the test's stream has ended
            }
        });
        // Made a daemon so a reader still running after the test does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }
}
