/*
 * Checks that notices pushed by the stub server reach the running app's local state for a
 * logged-in user. setUp logs the user in, initialises the app, opens the main screen and starts
 * the IM socket service, then waits until it reports connected, so each test only has to trigger
 * an event and wait. Tests trigger events through the server's HTTP API, using access tokens
 * fetched by token and requests sent by post. They then poll with AppTestFixture.waitUntil until
 * the notice shows up in a list adapter, the user loader or ChatDataStore. Every activity a test
 * opens is kept in screens so tearDown can destroy it before closing the IM link and stopping the
 * server.
 */
package com.selnotro.atwork.modules.organization;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.DataSyncManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.FriendPostFrom;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.manager.model.SortableEntry;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.contact.loader.UserListLoader;
import com.selnotro.atwork.modules.organization.activity.OrgApplyingActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.testing.AppTestFixture;
import com.selnotro.atwork.utils.AppInitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * Server notices reaching their handlers in the running app (bob logged in, his IM link up): an
 * application to the org he admins (globex), a contact he starred on another device and a friend
 * request.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgNoticeJobsTest {

    private StubServer server;
    private Application app;
    /**
     * Activity controllers opened during a test; tearDown walks them to destroy each one, so a
     * test that opens its own screen adds it here.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The IM connection is static and can outlive an earlier test, so it is closed before the
        // new server starts; the isConnected wait below can then only succeed through a link to
        // this server.
        ImSocketService.closeConnection();
        server = AppTestFixture.startServer();
        // The static syncing flag survives between tests in the same JVM, so it is reset before
        // the app is initialised.
        DataSyncManager.syncing = false;
        app = RuntimeEnvironment.getApplication();
        AppTestFixture.login("bob", "bob123");
        AppInitUtils.initialize(app);
        screens.add(AppTestFixture.startMain());
        // Robolectric records the services an app starts but does not run them, so the IM service
        // is created and started by hand with start id 1; the next line blocks until isConnected
        // reports true.
        Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.waitUntil("IM connected", ImSocketService::isConnected);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Each screen is taken through the rest of its lifecycle so no activity outlives the
            // test or keeps receiving notices in the next one.
            screen.pause().stop().destroy();
        }
        ImSocketService.closeConnection();
        server.stop();
    }

    @Test
    public void anApplicationToMyOrgIsListedOnTheApplicationsScreen() throws Exception {
        // setup() runs create, start and resume, so the applications screen exists and shows its
        // list before the application is sent.
        ActivityController<OrgApplyingActivity> applying = Robolectric.buildActivity(OrgApplyingActivity.class,
                OrgApplyingActivity.getStartIntent(app)).setup();
        screens.add(applying);
        ListView list = applying.get().findViewById(R.id.lw_applying_org);

        // carol works in acme only; she applies to globex, which bob admins
        post("orgs/applyings?org_code=globex&access_token=" + token("carol", "carol123"));
        // The adapter fills only after the pushed notice arrives, so the test polls for exactly
        // one row whose content holds the applicant's display name.
        AppTestFixture.waitUntil("carol's application on bob's applications screen", () -> list.getAdapter().getCount() == 1
                && String.valueOf(((SortableEntry) list.getAdapter().getItem(0)).mContent).contains("Carol Wang"));
        // mOrgName holds the org's display name, not the org code used in the request.
        assertEquals("Globex", ((SortableEntry) list.getAdapter().getItem(0)).mOrgName);
        // its notice session (list row and notification) leads to the applications screen
        assertEquals(ChatSession.EntryType.To_ORG_APPLYING, ChatDataStore.getInstance().getSession(SystemPostFrom.FROM, null).entryType);
    }

    @Test
    public void aContactStarredOnAnotherDeviceIsStarredHereToo() throws Exception {
        // The favorite is added through the API with the logged-in user's own token, as another
        // device would; this app learns of it only from the server's notice.
        post("users/u1002/favorites/u1003?access_token=" + token("bob", "bob123"));
        // The loader reads the starred contacts afresh on each call, so polling it detects when
        // the notice has been applied.
        AppTestFixture.waitUntil("carol among bob's starred contacts", () -> {
            for (User user : new UserListLoader(app).loadUsers()) {
                if ("u1003".equals(user.mUserId)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aFriendRequestFromTheAddFriendPageShowsInTheFriendHelperSession() throws Exception {
        // carol opens the page of bob's profile ("Add friend") and sends the request from it
        String page;
        // The add-friend page is fetched with the requester's token for target user u1002; the \\A
        // delimiter makes Scanner return the whole body as one token.
        try (InputStream in = new URL(server.baseUrl() + "web/friends/add?user_id=u1002&domain_id=atwork&access_token=" + token("carol", "carol123")).openStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // 9 is the length of action=\"/, so the substring starts just after the leading slash and
        // ends at the next quote, giving a path in the form post appends to baseUrl.
        String action = page.substring(page.indexOf("action=\"/") + 9, page.indexOf('"', page.indexOf("action=\"/") + 9));
        // The attribute value is HTML-escaped, so &amp; is turned back into & before the path is
        // used as a URL.
        post(action.replace("&amp;", "&"));
        // getSession returns null until the friend notice has created the session, so a non-null
        // result marks its arrival.
        AppTestFixture.waitUntil("the request in bob's friend helper session", () -> null != ChatDataStore.getInstance().getSession(FriendPostFrom.FROM, null));
        // a named notice session (its row draws the new-friends icon)
        ChatSession session = ChatDataStore.getInstance().getSession(FriendPostFrom.FROM, null);
        assertEquals(SessionType.Notice, session.type);
        assertEquals(app.getString(R.string.new_friend_in_btn), session.name);
    }

    /**
     * Exchanges a username and password for an access token; post already requires status 0, so a
     * refused login fails the test inside post.
     */
    private String token(String user, String password) throws Exception {
        String body = post("token", "{\"client_id\":\"" + user + "\",\"client_secret\":\"" + password + "\"}");
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("result").get("access_token").getAsString();
    }

    private String post(String path) throws Exception {
        // Sends an empty JSON object for endpoints that take their arguments in the query string.
        return post(path, "{}");
    }

    private String post(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        // The body is written before getInputStream, which sends the request and reads the reply;
        // an HTTP error status makes getInputStream throw an IOException, failing the test.
        http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String answer = scanner.next();
            // Success is a reply whose status field is 0; the path and the full reply form the
            // failure message, so a refusal shows the server's answer.
            assertEquals(path + ": " + answer, 0, new JsonParser().parse(answer).getAsJsonObject().get("status").getAsInt());
            return answer;
        }
    }
}
