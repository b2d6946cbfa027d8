package com.selnotro.atwork.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.testing.AppTestFixture;
import com.velbevan.db.service.dao.BaseMessageStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import java.util.Collections;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The IM link of the chat part against the stand-in server: alice runs the app (ImSocketService
 * connected with her token), bob is a second client on the same IM server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImTest {

    private static final String ALICE = "u1001";
    private static final String BOB = "u1002";

    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        ImSocketService.closeConnection();
        server.stop();
    }

    @Test
    public void textMessagesGoBothWaysAndShowInTheSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.idleUntil(ImSocketService::isConnected);
        assertTrue("handshake with the IM server", ImSocketService.isConnected());

        try (Peer bob = new Peer(server, "bob", "bob123")) {
            // bob -> alice: a new unread session with bob shows the text
            TextChatMessage hello = TextChatMessage.newOutgoingMessage(context, "hi alice", ALICE, "atwork",
                    ChatType.User, null, null, false, -1L, -1L, null);
            hello.from = BOB;
            hello.mMyName = "Bob Li";
            bob.send(MessageJsonUtil.toJson(hello));
            AppTestFixture.idleUntil(() -> null != ChatDataStore.getInstance().getSession(BOB, null));
            ChatSession session = ChatDataStore.getInstance().getSession(BOB, null);
            assertNotNull("session with bob", session);
            assertEquals(1, session.getUnreadCount());
            assertEquals("hi alice", session.lastMessageText);

            // alice -> bob: sent over the socket, bob gets it, and it counts as sent here
            TextChatMessage reply = TextChatMessage.newOutgoingMessage(context, "hi bob", BOB, "atwork",
                    ChatType.User, null, null, false, -1L, -1L, null);
            ChatListManager.sendMessage(session, reply);
            JsonObject got = bob.read();
            assertEquals(ALICE, got.get("from").getAsString());
            assertEquals("hi bob", got.getAsJsonObject("body").get("content").getAsString());
            AppTestFixture.idleUntil(() -> MessageStatus.Sended.equals(reply.chatStatus));
            assertEquals(MessageStatus.Sended, reply.chatStatus);
            assertEquals(reply.deliveryId, ChatDataStore.getInstance().getSession(BOB, null).lastMessageId);
        }
    }

    @Test
    public void readMessagesAreAckedAndAWithdrawnMessageShowsAsWithdrawn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.idleUntil(ImSocketService::isConnected);

        try (Peer bob = new Peer(server, "bob", "bob123")) {
            TextChatMessage hello = TextChatMessage.newOutgoingMessage(context, "see you", ALICE, "atwork",
                    ChatType.User, null, null, false, -1L, -1L, null);
            hello.from = BOB;
            hello.mMyName = "Bob Li";
            bob.send(MessageJsonUtil.toJson(hello));
            AppTestFixture.idleUntil(() -> null != ChatDataStore.getInstance().getSession(BOB, null));
            ChatSession session = ChatDataStore.getInstance().getSession(BOB, null);

            // alice reads it: bob is told with an ack naming the message
            ChatListManager.sendReadAck(context, Collections.singletonList(hello));
            JsonObject ack = bob.read();
            assertEquals("ACK", ack.get("body_type").getAsString());
            assertTrue(ack.getAsJsonObject("body").toString().contains(hello.deliveryId));

            // bob withdraws it: the stored copy is withdrawn and the session says who withdrew
            User bobUser = new User();
            bobUser.mUserId = BOB;
            bobUser.mDomainId = "atwork";
            bobUser.mName = "Bob Li";
            EventPost undo = EventPost.createFromItems(bobUser, null, ALICE, hello.deliveryId, ChatType.User,
                    ChatType.User, "atwork", MessageBodyType.Event);
            bob.send(MessageJsonUtil.toJson(undo));
            String tip = context.getString(R.string.tip_undo_message, "Bob Li ");
            AppTestFixture.idleUntil(() -> tip.equals(ChatDataStore.getInstance().getSession(BOB, null).lastMessageText));
            assertEquals(tip, session.lastMessageText);
            AppTestFixture.idleUntil(() -> isStoredUndone(context, hello.deliveryId));
            assertTrue("stored as withdrawn", isStoredUndone(context, hello.deliveryId));
        }
    }

    private static boolean isStoredUndone(Context context, String id) {
        PostMessage stored = BaseMessageStore.getInstance().queryMessage(context, BOB, id);
        return null != stored && MessageStatus.UnDo.equals(stored.chatStatus);
    }

    /**
     * A second IM client: logs in over HTTP, handshakes, sends and reads message frames (type in
     * the high four bits, digest, two-byte length, JSON body).
     */
    private static final class Peer implements AutoCloseable {
        private final Socket socket;
        private final OutputStream out;
        private final DataInputStream in;

        Peer(StubServer server, String user, String password) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "token").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(("{\"client_id\":\"" + user + "\",\"client_secret\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
            String token;
            try (InputStream body = http.getInputStream(); Scanner scanner = new Scanner(body, "UTF-8").useDelimiter("\\A")) {
                token = new JsonParser().parse(scanner.next()).getAsJsonObject().getAsJsonObject("result").get("access_token").getAsString();
            }
            socket = new Socket("127.0.0.1", server.imPort());
            socket.setSoTimeout(10000);
            out = socket.getOutputStream();
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String timestamp = String.valueOf(System.currentTimeMillis());
            String signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
                    .digest((token + timestamp + "n1").getBytes(StandardCharsets.UTF_8)));
            write(1, "{\"secret\":\"" + token + "\",\"timestamp\":\"" + timestamp + "\",\"nonce\":\"n1\",\"signature\":\"" + signature + "\"}");
            assertEquals("handshake answer", 1, readFrame()[0]);
        }

        void send(String json) throws Exception {
            write(6, json);
        }

        /** The next chat message frame's JSON (pings are skipped). */
        JsonObject read() throws IOException {
            while (true) {
                byte[] frame = readFrame();
                if (frame[0] == 2 || frame[0] == 6) {
                    return new JsonParser().parse(new String(frame, 1, frame.length - 1, StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
        }

        private void write(int type, String json) throws Exception {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            byte[] digest = MessageDigest.getInstance("MD5").digest(body);
            ByteBuffer b = ByteBuffer.allocate(4 + digest.length + body.length);
            b.put((byte) (type << 4)).put((byte) digest.length).put(digest).putShort((short) body.length).put(body);
            out.write(b.array());
            out.flush();
        }

        /** The frame's type followed by its body. */
        private byte[] readFrame() throws IOException {
            int type = in.readUnsignedByte() >> 4;
            in.skipBytes(in.readUnsignedByte());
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
}
