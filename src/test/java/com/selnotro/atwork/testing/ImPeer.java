/*
 * Acts as one extra IM client in tests against StubServer. The constructor gets an access token
 * from the HTTP token route, opens the IM socket and completes the handshake before returning, and
 * only then can send and read exchange chat frames. Every frame written has the type in the high
 * four bits of the first byte, then a one-byte digest length, the MD5 digest of the body, a
 * two-byte big-endian body length and the UTF-8 JSON body. readFrame reverses this but drops the
 * digest. The socket and its two streams are shared by all methods, and close closes only the
 * socket.
 */
package com.selnotro.atwork.testing;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * A second IM client on the stand-in server: logs in over HTTP, handshakes, sends and reads
 * message frames (type in the high four bits, digest, two-byte length, JSON body).
 */
public class ImPeer implements AutoCloseable {
    protected final StubServer server;
    public final String token;
    protected final Socket socket;
    protected final DataInputStream in;
    private final OutputStream out;

    public ImPeer(StubServer server, String user, String password) throws Exception {
        this.server = server;
        // Posts the credentials as JSON to the token route and takes result.access_token from the
        // answer. A refused login has no such member, so it throws here instead of failing later
        // on the socket. User and password are inserted into the JSON text as given.
        token = new JsonParser().parse(http("POST", "token", "application/json", null,
                ("{\"client_id\":\"" + user + "\",\"client_secret\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8)))
                .getAsJsonObject().getAsJsonObject("result").get("access_token").getAsString();
        socket = new Socket("127.0.0.1", server.imPort());
        // A ten-second read timeout makes readFrame throw SocketTimeoutException instead of
        // blocking the test when no answer comes.
        socket.setSoTimeout(10000);
        out = socket.getOutputStream();
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is the Base64 of MD5 over token, timestamp and the fixed nonce n1, joined
        // in that order. The same timestamp and nonce go into the JSON so the server can recompute
        // it.
        String signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
                .digest((token + timestamp + "n1").getBytes(StandardCharsets.UTF_8)));
        write(1, "{\"secret\":\"" + token + "\",\"timestamp\":\"" + timestamp + "\",\"nonce\":\"n1\",\"signature\":\"" + signature + "\"}");
        // The constructor returns only after the server's first frame has type 1. Any other first
        // frame fails the assertion.
        assertEquals("handshake answer", 1, readFrame()[0]);
    }

    public void send(String json) throws Exception {
        // Type 6 is the chat frame type that read also accepts, so two peers can exchange frames
        // sent this way.
        write(6, json);
    }

    /** The next chat message frame's JSON (pings are skipped). */
    public JsonObject read() throws IOException {
        // Frames of any type other than 2 or 6 are discarded and reading continues. If nothing
        // suitable arrives within the socket timeout, readFrame throws.
        while (true) {
            byte[] frame = readFrame();
            if (frame[0] == 2 || frame[0] == 6) {
                // Offset 1 skips the type byte that readFrame put in front of the body.
                return new JsonParser().parse(new String(frame, 1, frame.length - 1, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
    }

    /** A request to the server's HTTP API; returns the answer's body. */
    protected String http(String method, String path, String type, String fileName, byte[] body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod(method);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", type);
        if (null != fileName) {
            http.setRequestProperty("X-File-Name", fileName);
        }
        // The body is always written, so callers must pass a non-null array.
        http.getOutputStream().write(body);
        // The \A delimiter makes Scanner return the whole stream as one token. An empty body makes
        // next throw NoSuchElementException, and an error status makes getInputStream throw
        // IOException.
        try (InputStream in = http.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    protected void write(int type, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] digest = MessageDigest.getInstance("MD5").digest(body);
        ByteBuffer b = ByteBuffer.allocate(4 + digest.length + body.length);
        // For type 6 and a 10-byte body, the frame is 0x60, 16, sixteen digest bytes, 0x00 0x0A,
        // then the body: 30 bytes, matching 4 + 16 + 10. The length field keeps only the low 16
        // bits of body.length.
        b.put((byte) (type << 4)).put((byte) digest.length).put(digest).putShort((short) body.length).put(body);
        out.write(b.array());
        out.flush();
    }

    /** The frame's type followed by its body. */
    protected byte[] readFrame() throws IOException {
        // The shift keeps the type from the high four bits and drops the low four.
        int type = in.readUnsignedByte() >> 4;
        // The digest length byte is read first, then that many digest bytes are consumed and
        // thrown away.
        in.readFully(new byte[in.readUnsignedByte()]);
        byte[] body = new byte[in.readUnsignedShort()];
        in.readFully(body);
        ByteBuffer b = ByteBuffer.allocate(1 + body.length);
        return b.put((byte) type).put(body).array();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
