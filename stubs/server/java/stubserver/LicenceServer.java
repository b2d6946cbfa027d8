/*
 * A daemon thread receives each datagram on the loopback socket, check() tests its length,
 * identity, request number and declared content length, then an MD5 over the whole packet with
 * bytes 6 to 21 zeroed, and refusal() copies the identity and request bytes 28 to 53 into a reply
 * signed the same way. A faulty request still gets a refusal naming its fault unless it is shorter
 * than the header. Only valid requests raise requestCount, and each reply that is sent raises
 * refusalCount.
 */
package stubserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the secure link SDK's licence server (com.dravaria.link.probe): UDP on the settings
 * file's server.licencePort. It reads each licence request (66-byte header: identity, header
 * length, MD5 authenticator, type/server/encrypt/compress/fragment bytes, client IP and port,
 * packet and session id, packet number 0x6001, content length; then the content) and always
 * refuses: it answers 0x6002 with an uncompressed, unencrypted {@code <msg><exception>...} body, so
 * no licence is ever granted.
 * <p>
 * Alone: {@code java stubserver.LicenceServer [port]} (default 8082); in-process:
 * {@code LicenceServer.start(0)}.
 */
public final class LicenceServer {

    static final int HEADER_LENGTH = 66;
    static final int LIC_REQ = 0x6001;
    static final int LIC_RES = 0x6002;
    static final int IDENTITY_V6 = 1434571256;
    static final int IDENTITY_V4 = 1283576312;

    private final DatagramSocket socket;
    private final AtomicInteger requests = new AtomicInteger();
    private final AtomicInteger refusals = new AtomicInteger();
    private volatile boolean running = true;

    private LicenceServer(DatagramSocket socket) {
        this.socket = socket;
    }

    public static LicenceServer start(int port) throws SocketException {
        LicenceServer server = new LicenceServer(new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
        Thread thread = new Thread(server::serve, "stub-licence");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Well-formed licence requests received. */
    public int requestCount() {
        return requests.get();
    }

    /** Refusals sent. */
    public int refusalCount() {
        return refusals.get();
    }

    public void stop() {
        running = false;
        socket.close();
    }

    public static void main(String[] args) throws IOException {
        LicenceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("stub licence server (UDP, always refuses) on 127.0.0.1:" + server.port());
    }

    private void serve() {
        byte[] buffer = new byte[65535];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] request = Arrays.copyOf(packet.getData(), packet.getLength());
            String reason = check(request);
            if (reason == null) {
                requests.incrementAndGet();
                reason = "licence refused";
            }
            byte[] reply = refusal(request, reason);
            if (reply == null) {
                continue;
            }
            try {
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                refusals.incrementAndGet();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    /** Null for a well-formed licence request, else what is wrong with it. */
    static String check(byte[] request) {
        if (request.length < HEADER_LENGTH) {
            return "packet too short";
        }
        ByteBuffer header = ByteBuffer.wrap(request);
        int identity = header.getInt(0);
        if (identity != IDENTITY_V4 && identity != IDENTITY_V6) {
            return "unknown packet identity";
        }
        if ((header.getShort(62) & 0xffff) != LIC_REQ) {
            return "not a licence request";
        }
        int contentLength = header.getChar(64);
        if (request.length < HEADER_LENGTH + contentLength) {
            return "content length mismatch";
        }
        byte[] unsigned = Arrays.copyOf(request, request.length);
        Arrays.fill(unsigned, 6, 22, (byte) 0);
        if (!Arrays.equals(md5(unsigned), Arrays.copyOfRange(request, 6, 22))) {
            return "bad authenticator";
        }
        return null;
    }

    /** The 0x6002 answer carrying an exception; null when the request has no usable header. */
    static byte[] refusal(byte[] request, String reason) {
        if (request.length < HEADER_LENGTH) {
            return null;
        }
        byte[] content = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><msg><ver>1.00</ver><exception>"
                + "<errorCode>403</errorCode><errorMsgZh>" + reason + "</errorMsgZh></exception></msg>")
                .getBytes(StandardCharsets.UTF_8);
        ByteBuffer reply = ByteBuffer.allocate(HEADER_LENGTH + content.length);
        reply.putInt(ByteBuffer.wrap(request).getInt(0));
        reply.putShort((short) HEADER_LENGTH);
        reply.put(new byte[16]);
        reply.put(new byte[]{0, 0, 0, 0, 1, 1});
        reply.put(request, 28, 16);
        reply.put(request, 44, 2);
        reply.put(request, 46, 8);
        reply.put(new byte[8]);
        reply.putShort((short) LIC_RES);
        reply.putChar((char) content.length);
        reply.put(content);
        byte[] bytes = reply.array();
        System.arraycopy(md5(bytes), 0, bytes, 6, 16);
        return bytes;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
