/*
 * Hosts ChatListFragment in a bare FragmentActivity and checks that a received message shows as an
 * unread row and that a tap on the row starts ChatDetailActivity. The message is handed straight
 * to ChatListManager.receiveMessage, so no IM link is started. setUp reuses
 * ChatImTest.resetChatState and logs alice in; tearDown takes the host activity down only if the
 * test built one.
 */
package com.selnotro.atwork.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.detail.ChatListFragment;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.atwork.utils.AppInitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import stubserver.StubServer;

/**
 * The conversation list (the chat tab): a received message shows as an unread session row, and a
 * tap on the row opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    private StubServer server;

    /**
     * Set by the test once it builds the host; null in tearDown if the test failed before that.
     */
    private ActivityController<FragmentActivity> hostController;

    @Before
    public void setUp() throws IOException {
        // Shared reset, so that sessions from earlier classes don't add rows to the list.
        ChatImTest.resetChatState();
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
        // what the login screen prepares after a login (image loader for the avatars)
        AppInitUtils.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (null != hostController) {
            // Walks the host back through pause, stop and destroy, so the fragment does not stay
            // attached for later tests.
            hostController.pause().stop().destroy();
        }
        ImSocketService.closeConnection();
        server.stop();
    }

    @Test
    public void receivedMessageShowsAsUnreadRowThatOpensTheChat() {
        Context context = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the fragment added next
        // has a live host.
        hostController = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = hostController.get();
        ChatListFragment fragment = new ChatListFragment();
        // commitNow adds the fragment at once, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextChatMessage hello = TextChatMessage.newOutgoingMessage(context, "lunch?", "u1001", "atwork",
                ChatType.User, null, null, false, -1L, -1L, null);
        hello.from = "u1003";
        hello.mMyName = "Carol";
        // Delivered straight to the manager; nothing in this test opens a socket.
        ChatListManager.receiveMessage(hello);

        ListView list = (ListView) fragment.getView().findViewById(R.id.lv_chat_list);
        // The adapter fills asynchronously after the message is received, so the row count is
        // polled first.
        AppTestFixture.idleUntil(() -> 1 == list.getAdapter().getCount());
        assertEquals("rows of the conversation list", 1, list.getAdapter().getCount());
        ChatSession row = (ChatSession) list.getAdapter().getItem(0);
        assertEquals("u1003", row.identifier);
        assertEquals(1, row.getUnreadCount());
        TextView title = (TextView) fragment.getView().findViewById(R.id.tv_chat_list_title);
        // The list's title shows the unread total, here 1.
        assertTrue(title.getText().toString().contains("1"));

        // The list is measured and laid out at 480 by 800 so that the item click below acts on a
        // laid-out list.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Clicks position 0 with id 0, passing a freshly built view for that row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Robolectric only records the Intent; ChatDetailActivity itself never runs here.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull("the chat opened", started);
        assertEquals(ChatDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u1003", started.getStringExtra(ChatDetailActivity.DATA_IDENTIFIER));
        // The tap alone leaves the unread count at 1, since the chat screen that would mark the
        // message read never ran.
        assertEquals(1, ChatDataStore.getInstance().getSession("u1003", null).getUnreadCount());
    }
}
