/*
 * Runs Robolectric tests of jobs that need a logged-in user. Before each test AppTestFixture
 * starts a server and logs in as alice, and the server is stopped afterwards. The punch-in reuses
 * MiscJobsTest.giveDeviceLocation for its GPS fix and waits on a result code with
 * AppTestFixture.idleUntil. Notifications are read back from the shadow NotificationManager. The
 * share sheet is driven by clicking adapter rows and reading the started activity and the latest
 * toast.
 */
package com.selnotro.atwork.misc;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WebSharePopupWindow;
import com.selnotro.atwork.helper.NotificationHelper;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.modules.app.adapter.WebShareAdapter;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.atwork.utils.OrgPunchHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The misc jobs of a logged-in user against the stand-in server: the out-of-office punch-in with
 * the device's location, new-message notifications, and the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscLoggedInJobsTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestFixture.startServer();
        // Login comes after the server start because it is made against that server.
        AppTestFixture.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void punchPostsTheDeviceLocationWithATicket() {
        MiscJobsTest.giveDeviceLocation(app, 31.23, 121.47);
        // 0 means no answer yet; the callback stores the server's status code, so idleUntil waits
        // for any non-zero value, here 200.
        final int[] code = {0};
        OrgPunchHelper.requestPunchLocation(app, "acme", OrgPunchHelper.PunchType.normal, result -> code[0] = result);
        AppTestFixture.idleUntil(() -> code[0] != 0);
        assertEquals("the server took the punch", 200, code[0]);
    }

    @Test
    public void newMessageNotifiesAsThePushSettingsSay() {
        TextChatMessage post = new TextChatMessage();
        post.text = "See you at the meeting";
        post.from = "u1002";
        post.to = "u1001";
        ChatSession session = new ChatSession();
        session.identifier = "u1002";
        session.type = SessionType.User;
        session.name = "Bob Li";
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // With the settings right after login, exactly one notification is posted, and its text is
        // the message body.
        NotificationHelper.getInstance().notifyNewMessage(app, post, session, false);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("See you at the meeting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With new-message notifications switched off nothing is shown.
        manager.cancelAll();
        // cancelAll first empties the manager, so a count of zero afterwards shows that switching
        // notifications off made the same notifyNewMessage call post nothing.
        OrgManager.getInstance().setAllNotificationEnabled(app, false);
        NotificationHelper.getInstance().notifyNewMessage(app, post, session, false);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void shareSheetSendsToColleaguesOrHandsToWeChat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatMessage link = new ChatMessage();
        link.url = server.baseUrl() + "web/portal";
        link.title = "Portal";
        link.summary = "The company portal";
        // The popup and its adapter both get the Link body type; the adapter also receives the
        // link itself through setChatMessage, whose url is checked after sharing.
        WebSharePopupWindow popup = new WebSharePopupWindow(activity, null, new ArrayList<>(), link, BusinessCardChatMessage.ChatBodyType.Link);
        WebShareAdapter adapter = new WebShareAdapter(activity, null, new ArrayList<>(), popup, BusinessCardChatMessage.ChatBodyType.Link);
        adapter.setChatMessage(link);
        // Colleagues, WeChat, Moments, QQ, QZone: the settings file enables WeChat and QQ.
        assertEquals(5, adapter.getCount());

        FrameLayout parent = new FrameLayout(activity);
        // Row 0 is colleagues. The click starts UserSelectActivity with the link wrapped as a
        // BusinessCardChatMessage in a serializable list, sent from the logged-in user u1001.
        adapter.getView(0, null, parent).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserSelectActivity.class.getName(), picker.getComponent().getClassName());
        List<?> messages = (List<?>) picker.getSerializableExtra("DATA_SEND_MESSAGES");
        BusinessCardChatMessage message = (BusinessCardChatMessage) messages.get(0);
        assertEquals(link.url, message.getChatBody().url);
        assertEquals("u1001", message.from);

        // WeChat is not installed here: the share says so.
        adapter.getView(1, null, parent).performClick();
        // Row 1 is WeChat. The toast keeps its message as its view's tag, which is compared with
        // the string resource.
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(app.getString(R.string.wx_not_avaliable), ShadowToast.getLatestToast().getView().getTag());
    }
}
