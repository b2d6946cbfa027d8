package stubserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One IM socket frame, as the app's socket/ stages encode and decode it: a byte with the type in
 * the high four bits and the QoS in the low four, the digest length (one byte) and the digest, the
 * body length (two bytes, big-endian, unsigned) and the body.
 */
final class Frame {

    static final int HANDSHAKE = 1;
    static final int CHAT = 2;
    static final int SYSTEM = 3;
    static final int PING = 4;
    static final int CALL = 5;
    static final int POST = 6;
    static final int CONTROL = 15;

    final int type;
    final int qos;
    final byte[] digest;
    final byte[] body;

    Frame(int type, int qos, byte[] digest, byte[] body) {
        this.type = type;
        this.qos = qos;
        this.digest = digest;
        this.body = body;
    }

    /** A frame of the server: QoS 0, the digest is the MD5 of the body. */
    static Frame of(int type, byte[] body) {
        return new Frame(type, 0, md5(body), body);
    }

    /** The next frame, or null when the stream ends before one starts. */
    static Frame read(DataInputStream in) throws IOException {
        int first = in.read();
        if (first < 0) {
            return null;
        }
        try {
            int digestLength = in.readUnsignedByte();
            byte[] digest = new byte[digestLength];
            in.readFully(digest);
            int length = in.readUnsignedShort();
            byte[] body = new byte[length];
            in.readFully(body);
            return new Frame(first >> 4, first & 0x0f, digest, body);
        } catch (EOFException e) {
            return null;
        }
    }

    /** The whole frame, written by the caller in one write. */
    byte[] encode() {
        if (body.length > 0xffff) {
            throw new IllegalArgumentException("frame body too long: " + body.length);
        }
        ByteBuffer b = ByteBuffer.allocate(4 + digest.length + body.length);
        b.put((byte) ((type << 4) | (qos & 0x0f)));
        b.put((byte) digest.length);
        b.put(digest);
        b.putShort((short) body.length);
        b.put(body);
        return b.array();
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
