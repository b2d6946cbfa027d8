/*
 * Tests StubServer on its own through HttpURLConnection and raw sockets, with no app code, using
 * the server's Frame class for the wire format. One server is started for the whole class and
 * stopped after it, so both tests share its state. The first test changes only dave's password,
 * and the second uses only alice, bob and carol. The helpers log in through the token route,
 * handshake a socket with an MD5 signature, and read JSON from both success and error answers.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * The stand-in server's own rules, over plain HTTP and sockets: tokens, and message routing.
 */
public class StubServerTest {

    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start(0, 0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void tokensAreIssuedCheckedAndRevoked() throws Exception {
        // A wrong password is reported in the JSON status field, which call reads whether or not
        // the HTTP code is an error.
        assertEquals(AuthRoutes.WRONG_CREDENTIALS, call("POST", "token", "{\"client_id\":\"dave\",\"client_secret\":\"nope\"}").get("status").getAsInt());
        String token = login("dave", "dave123");
        assertEquals("u1004", call("GET", "user?access_token=" + token, null).getAsJsonObject("result").get("user_id").getAsString());
        // A token that was never issued gets HTTP 401.
        assertEquals(401, status("GET", "user?access_token=unknown"));
        // no token in the URL: the named user must be logged in
        assertEquals(401, status("GET", "domains/atwork/users/u1005/contacts"));

        // Changing the password returns a fresh token in result.access_token. The checks below
        // show the old token stops working and the old password is refused.
        JsonObject changed = call("POST", "users/dave/password?access_token=" + token, "{\"old_password\":\"dave123\",\"new_password\":\"dave456x\"}");
        String fresh = changed.getAsJsonObject("result").get("access_token").getAsString();
        assertEquals(401, status("GET", "user?access_token=" + token));
        assertEquals(200, status("GET", "user?access_token=" + fresh));
        assertEquals(AuthRoutes.WRONG_CREDENTIALS, call("POST", "token", "{\"client_id\":\"dave\",\"client_secret\":\"dave123\"}").get("status").getAsInt());
    }

    @Test
    public void messagesGoToTargetsAndWaitForOfflineMembers() throws Exception {
        String alice = login("alice", "alice123");
        String bob = login("bob", "bob123");
        String carol = login("carol", "carol123");
        // All three sockets close when the block ends, before the offline query below. carol never
        // connects, so she can only get t3 over HTTP.
        try (Socket a = connect(alice); Socket b = connect(bob); Socket intruder = new Socket("127.0.0.1", server.imPort())) {
            // The secret was never issued by the token route, and the test expects no handshake
            // answer, with Frame.read returning null.
            send(intruder, Frame.HANDSHAKE, "{\"secret\":\"forged\",\"nonce\":1,\"timestamp\":2,\"signature\":\"x\"}");
            assertNull(Frame.read(new DataInputStream(intruder.getInputStream())));

            // A USER message sent from alice's own id is routed to bob's socket.
            send(a, Frame.POST, "{\"id\":\"t1\",\"from\":\"u1001\",\"to\":\"u1002\",\"to_type\":\"USER\",\"body_type\":\"TEXT\",\"delivery_time\":5,\"body\":{\"content\":\"hi\"}}");
            JsonObject got = read(b);
            assertEquals("t1", got.get("id").getAsString());

            // a forged sender is dropped; the discussion message reaches bob and waits for carol
            send(a, Frame.POST, "{\"id\":\"t2\",\"from\":\"u1003\",\"to\":\"u1002\",\"to_type\":\"USER\",\"body_type\":\"TEXT\",\"delivery_time\":6,\"body\":{}}");
            send(a, Frame.POST, "{\"id\":\"t3\",\"from\":\"u1001\",\"to\":\"d-phoenix\",\"to_type\":\"DISCUSSION\",\"body_type\":\"TEXT\",\"delivery_time\":7,\"body\":{\"content\":\"all\"}}");
            // bob's next frame is t3, not t2, so t2 was dropped rather than delivered.
            assertEquals("t3", read(b).get("id").getAsString());
        }
        // With cursor -1, carol's first offline message is t3.
        JsonObject offline = call("GET", "bings/messages/offline?client_id=c&cursor=-1&limit=20&access_token=" + carol + "&include_types=TEXT", null);
        assertEquals("t3", offline.getAsJsonObject("result").getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString());
        // Cursor 7, t3's delivery_time, returns nothing, so the message at the cursor time is not
        // returned again.
        JsonObject after = call("GET", "bings/messages/offline?client_id=c&cursor=7&limit=20&access_token=" + carol + "&include_types=TEXT", null);
        assertEquals(0, after.getAsJsonObject("result").getAsJsonArray("messages").size());
    }

    private static String login(String user, String password) throws Exception {
        JsonObject r = call("POST", "token", "{\"client_id\":\"" + user + "\",\"client_secret\":\"" + password + "\"}");
        // A status of 0 marks a successful login.
        assertEquals(0, r.get("status").getAsInt());
        return r.getAsJsonObject("result").get("access_token").getAsString();
    }

    private static Socket connect(String token) throws Exception {
        Socket s = new Socket("127.0.0.1", server.imPort());
        long ts = System.currentTimeMillis();
        String signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
                .digest((token + ts + 42).getBytes(StandardCharsets.UTF_8)));
        send(s, Frame.HANDSHAKE, "{\"secret\":\"" + token + "\",\"nonce\":42,\"timestamp\":" + ts + ",\"signature\":\"" + signature + "\"}");
        Frame answer = Frame.read(new DataInputStream(s.getInputStream()));
        assertEquals(Frame.HANDSHAKE, answer.type);
        return s;
    }

    private static void send(Socket s, int type, String body) throws Exception {
        s.getOutputStream().write(Frame.of(type, body.getBytes(StandardCharsets.UTF_8)).encode());
    }

    private static JsonObject read(Socket s) throws Exception {
        s.setSoTimeout(5000);
        Frame f = Frame.read(new DataInputStream(s.getInputStream()));
        assertNotEquals(null, f);
        // Every delivered frame must carry a non-empty digest.
        assertTrue(f.digest.length > 0);
        return new JsonParser().parse(new String(f.body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static int status(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // Only the status code is needed, so the body is never read.
        return c.getResponseCode();
    }

    private static JsonObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The output stream is opened only when there is a body, and closing it sends the body
        // before the response is read.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and up are read from the error stream, since getInputStream throws for
        // them, so error answers still parse as JSON.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JsonParser().parse(out.toString("UTF-8")).getAsJsonObject();
        }
    }
}
