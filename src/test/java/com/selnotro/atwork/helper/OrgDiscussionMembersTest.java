/*
 * Opens the chat info screen of an org discussion against a stub server, with alice logged in, and
 * waits until the member grid lists the seeded members by display name. setUp starts the server,
 * logs in through AppTestFixture, then initializes the app. tearDown winds the activity down
 * before stopping the server.
 */
package com.selnotro.atwork.helper;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * An org group's chat info fetches the other members' employee records of the org
 * (EmployeeManager.syncEmployees) and lists them by name.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgDiscussionMembersTest {

    private StubServer server;
    private ActivityController<ChatInfoActivity> info;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        AppTestFixture.login("alice", "alice123");
        AppInitUtils.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // info stays null when a test fails before building the activity, so only a built activity
        // is paused, stopped and destroyed.
        if (null != info) {
            info.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void anOrgGroupsChatInfoListsItsMembersByName() {
        // the seed's "Project Phoenix" of acme: alice, bob and carol
        ChatSession session = new ChatSession();
        session.identifier = "d-phoenix";
        session.type = SessionType.Discussion;
        // mDomainId must match the domain the seed data uses for this discussion, or the member
        // lookup runs against the wrong domain.
        session.mDomainId = "atwork";
        info = Robolectric.buildActivity(ChatInfoActivity.class, ChatInfoActivity.newIntent(RuntimeEnvironment.getApplication(), session));
        FragmentActivity activity = info.setup().get();
        ListAdapter members = ((GridView) activity.findViewById(R.id.chat_info_user_list)).getAdapter();
        List<String> expected = Arrays.asList("Alice Chen", "Bob Li", "Carol Wang");
        // idleUntil keeps running queued work until all three names appear, because the member
        // list is filled in after the screen is set up. containsAll tolerates extra cells in the
        // grid.
        AppTestFixture.idleUntil(() -> titles(members).containsAll(expected));
        assertTrue("the chat info lists " + titles(members) + ", not all of " + expected, titles(members).containsAll(expected));
    }

    /**
     * Reads the titles of the adapter's ShowListItem entries, skipping any item of another type.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ShowListItem) {
                titles.add(((ShowListItem) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }
}
