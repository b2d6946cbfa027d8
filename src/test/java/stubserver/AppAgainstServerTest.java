/*
 * Runs the app's AuthApi, UserApi and socket encode and decode stages against a StubServer started
 * fresh for each test, so both sides of the HTTP API and the frame format are covered together.
 * setUp points AppConfig's API URL and IM host and port at the server, and tearDown stops it. The
 * login test chains calls in the order the app needs: token, save token, load user, save user,
 * contact sync, and finally a replaced token to reach the 401 path. The socket test logs two users
 * in over HTTP, handshakes a socket for each, sends a text from one and decodes it on the other.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;
import com.selnotro.atwork.infrastructure.newmessage.MapPayloadMessage;
import com.selnotro.atwork.infrastructure.newmessage.SignedRequest;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's own api and socket code against the stand-in server: log in, load the user, sync the
 * contacts; two clients that frame and read messages with the app's socket stages exchange one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAgainstServerTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, 0);
        context = RuntimeEnvironment.getApplication();
        // The AppConfig fields are static, so every API and socket call in the test reads these
        // values.
        AppConfig.API_URL = server.baseUrl();
        AppConfig.IM_HOST = "127.0.0.1";
        AppConfig.IM_PORT = server.imPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logsInAndSyncsContacts() throws Exception {
        ApiResponse wrong = AuthApi.loginByClient("alice", "guess", "android", "password");
        // A wrong password comes back as a normal response whose status equals
        // AuthRoutes.WRONG_CREDENTIALS, not as an exception.
        assertEquals(AuthRoutes.WRONG_CREDENTIALS, wrong.responseJson.status);

        LoginTokenResponseJSON login = (LoginTokenResponseJSON) AuthApi.loginByClient("alice", "alice123", "android", "password").responseJson;
        // UserApi.load receives only the context, so it uses the token saved here. The stale-token
        // case below relies on the same thing.
        AccountManager.getInstance().saveLoginToken(context, login.token);
        User user = loadCurrentUser();
        assertEquals("alice", user.mUsername);
        AccountManager.getInstance().saveLoginUser(context, user.mUserId, user.mDomainId, "alice", user.mUsername, user.mName, user.mAvatar);

        // fetchContacts also receives only the context and works from the token and user saved
        // above.
        ApiResponse contacts = AuthApi.fetchContacts(context);
        List<String> ids = new ArrayList<>();
        for (User contact : ((ContactSyncResponse) contacts.responseJson).contacts) {
            ids.add(contact.mUserId);
        }
        assertEquals(2, ids.size());
        // The server lists exactly two contacts for alice: u1002 and u1003.
        assertTrue(ids.contains("u1002") && ids.contains("u1003"));

        // an unknown token is refused with the expired-login answer
        login.token.accessToken = "stale";
        // Saving the changed token replaces the good one for the next load.
        AccountManager.getInstance().saveLoginToken(context, login.token);
        // The reference stays null until a callback runs. onSuccess stores 0, so a value of 401
        // can only come from onError.
        final AtomicReference<Integer> code = new AtomicReference<>();
        UserApi.getInstance().load(context, new UserApi.UserCallback() {
            @Override
            public void onSuccess(User u) {
                code.set(0);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                code.set(errorCode);
            }
        });
        await(code);
        assertEquals(Integer.valueOf(401), code.get());
    }

    @Test
    public void twoSocketClientsExchangeAMessage() throws Exception {
        String alice = token("alice", "alice123");
        String bob = token("bob", "bob123");
        // try-with-resources closes both sockets even when an assertion inside fails.
        try (Socket a = handshake(alice); Socket b = handshake(bob)) {
            TextChatMessage text = new TextChatMessage();
            text.deliveryId = "msg-1";
            text.deliveryTime = System.currentTimeMillis();
            // The sender is alice's own id, u1001. StubServerTest shows the server drops a frame
            // whose from names another user.
            text.from = "u1001";
            text.mFromType = ChatType.User;
            text.mFromDomain = "atwork";
            text.to = "u1002";
            text.mToType = ChatType.User;
            text.mToDomain = "atwork";
            text.mBodyType = MessageBodyType.Text;
            text.text = "hello bob";
            send(a, text);

            // receive waits up to five seconds for the frame routed to bob.
            AbstractMessage received = receive(b);
            assertTrue(received instanceof TextChatMessage);
            assertEquals("hello bob", ((TextChatMessage) received).text);
            assertEquals("u1001", ((TextChatMessage) received).from);
        }
    }

    private String token(String user, String password) {
        return ((LoginTokenResponseJSON) AuthApi.loginByClient(user, password, "android", "password").responseJson).token.accessToken;
    }

    private User loadCurrentUser() throws InterruptedException {
        final AtomicReference<User> loaded = new AtomicReference<>();
        UserApi.getInstance().load(context, new UserApi.UserCallback() {
            @Override
            public void onSuccess(User u) {
                loaded.set(u);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError("user not loaded: " + errorCode + " " + errorMsg);
            }
        });
        await(loaded);
        return loaded.get();
    }

    /**
     * Polls every 10 ms up to 500 times, about five seconds, idling the main looper each round so
     * that callbacks posted to it run. On timeout it returns quietly and leaves the reference null
     * for the caller's assertion.
     */
    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private Socket handshake(String accessToken) throws Exception {
        Socket socket = new Socket(AppConfig.IM_HOST, AppConfig.IM_PORT);
        // The handshake is a SignedRequest built and signed by app code, with the access token as
        // its secret.
        send(socket, SignedRequest.create().setSecret(accessToken).setClientId("android").setDeviceId("test-device")
                .setTenantId("atwork").signRequest());
        // The server's answer must decode as a SignedRequest before the socket is used for
        // messages.
        assertTrue(receive(socket) instanceof SignedRequest);
        return socket;
    }

    /** Frames the message with the app's encode stages and writes the frame in one write. */
    private static void send(Socket socket, AbstractMessage message) throws Exception {
        // The stages run in array order, each taking the packet the previous one returned, and the
        // header stage runs last. The digest is the MD5 of the message's JSON from
        // MessageJsonUtil, so only MapPayloadMessage instances can be sent.
        PacketStage[] stages = {
                new TypeEncodeStage(),
                new QosEncodeStage(),
                new DigestEncodeStage(m -> md5(MessageJsonUtil.toJson((MapPayloadMessage) m))),
                new MessageEncodeStage(new OutboundEncoder()),
                new HeaderEncodeStage()
        };
        Packet packet = Packet.fromMessage(message);
        for (PacketStage stage : stages) {
            packet = stage.process(packet);
        }
        socket.getOutputStream().write(packet.getContent());
    }

    /** Reads one frame as the app's connection does and decodes it with the app's MessageReceiver. */
    private static AbstractMessage receive(Socket socket) throws Exception {
        socket.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The first two bytes are the type byte and the digest length.
        byte[] head = new byte[2];
        in.readFully(head);
        // head[1] is a signed byte, so this works only for digest lengths up to 127. MD5's 16
        // bytes fit.
        byte[] digest = new byte[head[1]];
        in.readFully(digest);
        byte[] length = new byte[2];
        in.readFully(length);
        // The two length bytes are masked to unsigned and read big-endian: 0x01 0x02 gives 258.
        byte[] body = new byte[((length[0] & 0xff) << 8) | (length[1] & 0xff)];
        in.readFully(body);
        // The frame is rebuilt byte for byte, header included, because MessageReceiver is handed a
        // whole frame.
        frame.write(head);
        frame.write(digest);
        frame.write(length);
        frame.write(body);
        final AtomicReference<AbstractMessage> message = new AtomicReference<>();
        // run is called on this thread, not started on a new one. The callback stores the decoded
        // message, and null is returned if it never fires.
        new MessageReceiver(frame.toByteArray(), message::set).run();
        return message.get();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Checked exceptions from getInstance are wrapped so md5 can be used inside the
            // DigestEncodeStage lambda.
            throw new IllegalStateException(e);
        }
    }
}
