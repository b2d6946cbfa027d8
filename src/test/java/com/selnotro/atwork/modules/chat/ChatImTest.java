/*
 * Runs the app's IM socket service against a local StubServer, with a second IM client logged in
 * as carol, and checks what arrives in ChatDataStore and BaseMessageStore. Each test starts from
 * resetChatState, then a fresh server, then alice's login. tearDown closes the static socket
 * before it stops that server. Frames arrive asynchronously, so each check first polls its
 * condition with AppTestFixture.idleUntil and only then asserts. ChatListTest and ChatScreenTest
 * reuse resetChatState and the Peer client.
 */
package com.selnotro.atwork.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.AtworkConstants;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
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
import com.selnotro.atwork.testing.ImPeer;
import com.selnotro.atwork.modules.chat.receipt.PendingSendManager;
import com.velbevan.cache.MessageListCache;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.BaseMessageStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;

import stubserver.LicenceServer;
import stubserver.StubServer;

/**
 * The chat's IM link against the stand-in server: alice runs the app (ImSocketService connected
 * with her token), carol is a second client on the same IM server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImTest {

    /**
     * User ids as the server knows them; the session with carol is keyed by CAROL in every
     * ChatDataStore.getSession and BaseMessageStore.queryMessage call below.
     */
    private static final String ALICE = "u1001";
    private static final String CAROL = "u1003";

    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // Runs before the server starts so that the link, database and sessions left by earlier
        // test classes in this JVM don't leak into the new server's test.
        resetChatState();
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        // The IM link is static and so outlives the test; it is closed while the server is still
        // up, and only then is the server stopped.
        ImSocketService.closeConnection();
        server.stop();
    }

    /**
     * Earlier test classes in this JVM leave a link, a database and sessions of their own behind.
     */
    static void resetChatState() {
        // The static link is closed first; then the database, the in-memory sessions, the message
        // list cache and the queue of pending sends are emptied. ChatScreenTest also calls this
        // partway through a test, before it logs in as another user.
        ImSocketService.closeConnection();
        BaseDao.deleteDatabase();
        ChatDataStore.getInstance().clear();
        MessageListCache.getInstance().clear();
        PendingSendManager.getInstance().clear();
    }

    @Test
    public void textMessagesGoBothWaysAndShowInTheSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // try-with-resources closes carol's client even when an assertion fails, so her connection
        // never carries over into the next test.
        try (Peer carol = new Peer(server, "carol", "carol123")) {
            // sent while alice has no link: the server keeps it and she fetches it on connecting
            TextChatMessage missed = TextChatMessage.newOutgoingMessage(context, "are you there?", ALICE, "atwork",
                    ChatType.User, null, null, false, -1L, -1L, null);
            // from is overwritten with carol's id, so the message goes out on carol's link as
            // hers, addressed to ALICE.
            missed.from = CAROL;
            carol.send(MessageJsonUtil.toJson(missed));
            // Blocks until the server has handled the message. Only then is alice's service
            // started, so the message is one kept for her, not one delivered live.
            carol.sync();
            // Robolectric runs onCreate and then onStartCommand with flags 0 and start id 1; the
            // wait below lasts until the handshake is done.
            Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
            AppTestFixture.idleUntil(ImSocketService::isConnected);
            assertTrue("no handshake with the IM server", ImSocketService.isConnected());

            // carol -> alice over the link: both show unread in the session with carol
            TextChatMessage hello = TextChatMessage.newOutgoingMessage(context, "hi alice", ALICE, "atwork",
                    ChatType.User, null, null, false, -1L, -1L, null);
            hello.from = CAROL;
            hello.mMyName = "Carol";
            carol.send(MessageJsonUtil.toJson(hello));
            // The wait needs an unread count of 2, the kept message plus the live one. Waiting
            // only for the session to exist could pass after the kept message alone.
            AppTestFixture.idleUntil(() -> null != ChatDataStore.getInstance().getSession(CAROL, null)
                    && 2 == ChatDataStore.getInstance().getSession(CAROL, null).getUnreadCount());
            ChatSession session = ChatDataStore.getInstance().getSession(CAROL, null);
            assertNotNull("carol's message made no session", session);
            assertEquals("unread in the session with carol (kept + live)", 2, session.getUnreadCount());
            // The session's text is the live message's, the later of the two.
            assertEquals("hi alice", session.lastMessageText);

            // alice -> carol: sent over the socket, carol gets it, and it counts as sent here
            TextChatMessage reply = TextChatMessage.newOutgoingMessage(context, "hi carol", CAROL, "atwork",
                    ChatType.User, null, null, false, -1L, -1L, null);
            // Sends through the session found above; carol.read then blocks until her next frame
            // comes, which must be this reply.
            ChatListManager.sendMessage(session, reply);
            JsonObject got = carol.read();
            assertEquals(ALICE, got.get("from").getAsString());
            assertEquals("hi carol", got.getAsJsonObject("body").get("content").getAsString());
            // The status changes after the socket write, so it is polled, not read at once.
            AppTestFixture.idleUntil(() -> MessageStatus.Sended.equals(reply.chatStatus));
            assertEquals("the reply's status", MessageStatus.Sended, reply.chatStatus);
            // After a successful send, the session's last message id is the reply's deliveryId.
            assertEquals(reply.deliveryId, ChatDataStore.getInstance().getSession(CAROL, null).lastMessageId);
        }
    }

    @Test
    public void readMessagesAreAckedAndAWithdrawnMessageShowsAsWithdrawn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The link comes up before carol connects, so her message below is delivered live rather
        // than kept.
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.idleUntil(ImSocketService::isConnected);

        try (Peer carol = new Peer(server, "carol", "carol123")) {
            TextChatMessage hello = TextChatMessage.newOutgoingMessage(context, "see you", ALICE, "atwork",
                    ChatType.User, null, null, false, -1L, -1L, null);
            hello.from = CAROL;
            hello.mMyName = "Carol";
            carol.send(MessageJsonUtil.toJson(hello));
            // Waits only for the session; its unread count doesn't matter here.
            AppTestFixture.idleUntil(() -> null != ChatDataStore.getInstance().getSession(CAROL, null));
            ChatSession session = ChatDataStore.getInstance().getSession(CAROL, null);

            // alice reads it: carol is told with an ack naming the message
            ChatListManager.sendReadAck(context, Collections.singletonList(hello));
            // The first frame carol reads after the read ack must be that ack, its body naming
            // hello's deliveryId.
            JsonObject ack = carol.read();
            assertEquals("ACK", ack.get("body_type").getAsString());
            assertTrue(ack.getAsJsonObject("body").toString().contains(hello.deliveryId));
            // once the ack is written, the stored message counts as read
            AppTestFixture.idleUntil(() -> isStoredRead(context, hello.deliveryId));
            // isStoredRead returns false until the stored copy exists and is AbsolutelyRead, so it
            // can be polled above without a null check there.
            assertTrue("not stored as read", isStoredRead(context, hello.deliveryId));

            // carol withdraws it: the stored copy is withdrawn and the session says who withdrew
            User carolUser = new User();
            carolUser.mUserId = CAROL;
            carolUser.mDomainId = "atwork";
            carolUser.mName = "Carol";
            // The withdrawal event names carol as the user who withdrew, and hello's deliveryId as
            // the message withdrawn.
            EventPost undo = EventPost.createFromItems(carolUser, null, ALICE, hello.deliveryId, ChatType.User,
                    ChatType.User, "atwork", MessageBodyType.Event);
            carol.send(MessageJsonUtil.toJson(undo));
            // The expected text is formatted from the same string resource the app uses, with
            // "Carol " (with its trailing space) as the argument.
            String tip = context.getString(R.string.tip_undo_message, "Carol ");
            AppTestFixture.idleUntil(() -> tip.equals(ChatDataStore.getInstance().getSession(CAROL, null).lastMessageText));
            // Asserts on the session object fetched before the withdrawal, so the store must
            // update that same instance.
            assertEquals(tip, session.lastMessageText);
            AppTestFixture.idleUntil(() -> isStoredUndone(context, hello.deliveryId));
            assertTrue("stored as withdrawn", isStoredUndone(context, hello.deliveryId));
        }
    }

    @Test
    public void secureLinkIsRefusedWithoutALicenceAndTheImLinkStaysDown() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back for AppConfig.
        LicenceServer licence = LicenceServer.start(0);
        AppConfig.LICENCE_HOST = "127.0.0.1";
        AppConfig.LICENCE_PORT = licence.port();
        // These static config fields persist across tests; the finally block turns isIesEnabled
        // back off.
        AppConfig.isIesEnabled = true;
        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals. With |=, a later status that isn't an error can't clear one already seen.
        boolean[] error = {false};
        // Registered before the service starts, so the first status broadcast is not missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                error[0] |= AtworkConstants.IM_STATUS_ERROR.equals(intent.getStringExtra(AtworkConstants.EXTRA_IM_STATUS));
            }
        }, new IntentFilter(AtworkConstants.ACTION_IM_STATUS));
        try {
            // the IM link goes through the secure link's relay, which refuses: the IM error shows
            Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
            AppTestFixture.idleUntil(() -> error[0]);
            assertTrue(error[0]);
            // The error status alone is not enough: the link must also be down.
            assertFalse(ImSocketService.isConnected());
        } finally {
            AppConfig.isIesEnabled = false;
            licence.stop();
        }
    }

    /**
     * Looks up the copy stored under carol's session. Null means it isn't stored yet, which counts
     * as not read.
     */
    private static boolean isStoredRead(Context context, String id) {
        PostMessage stored = BaseMessageStore.getInstance().queryMessage(context, CAROL, id);
        return null != stored && ReadStatus.AbsolutelyRead == stored.read;
    }

    /**
     * Same lookup as isStoredRead, but checks for the withdrawn status instead.
     */
    private static boolean isStoredUndone(Context context, String id) {
        PostMessage stored = BaseMessageStore.getInstance().queryMessage(context, CAROL, id);
        return null != stored && MessageStatus.UnDo.equals(stored.chatStatus);
    }

    /** carol/bob as a second IM client, read synchronously. */
    static final class Peer extends ImPeer {
        Peer(StubServer server, String user, String password) throws Exception {
            super(server, user, password);
        }

        /** Whether a frame waits to be read (for waiting while the app's looper runs). */
        boolean hasFrame() {
            try {
                // True only when bytes are already buffered and can be read without blocking; used
                // as a polling condition while the app's looper runs.
                return in.available() > 0;
            } catch (IOException e) {
                // A failed check counts as no frame, so a poll keeps waiting instead of throwing.
                return false;
            }
        }

        /** Returns once the server has handled every frame sent before (a ping is answered). */
        void sync() throws Exception {
            // Writes a frame of kind 4 with an empty JSON body, then reads frames until one of
            // kind 4 comes back. Every frame read on the way is dropped, so call sync only when no
            // earlier frame is still wanted.
            write(4, "{}");
            while (4 != readFrame()[0]) {
                // chat frames before the pong are skipped
            }
        }
    }
}
