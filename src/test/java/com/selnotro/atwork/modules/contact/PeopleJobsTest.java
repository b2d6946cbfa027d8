/*
 * Robolectric tests that drive the contacts tab, the organization tree and the discussion screens
 * of a logged-in session against the server started by AppTestFixture. setUp starts the server,
 * clears the static sync flag, logs in and initializes the app; tearDown stops the server, so
 * every test gets its own server and session. Asynchronous work is awaited with
 * AppTestFixture.waitUntil and idleUntil. Blocking server calls go through runInBackground, and
 * results come back from lambdas and threads in one-element arrays, because captured locals must
 * be effectively final.
 */
package com.selnotro.atwork.modules.contact;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.velbevan.db.service.dao.DiscussionDao;
import com.selnotro.atwork.helper.DataSyncManager;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.callback.ContactListFragment;
import com.selnotro.atwork.modules.contact.callback.OrganizationTreeFragment;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionModifyActivity;
import com.selnotro.atwork.modules.group.fragment.DiscussionModifyFragment;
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
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The people jobs as a logged-in user reaches them, against the stand-in server: the contacts
 * tab, the org tree, the discussions.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    /**
     * Assigned fresh in each setUp and stopped in tearDown, so no test reuses another's server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        // syncing is a static field, so a value left by an earlier test in the same JVM would
        // carry over; each test starts with it false.
        DataSyncManager.syncing = false;
        // Login comes after the server is running and before AppInitUtils.initialize, which sets
        // up the session.
        AppTestFixture.login("alice", "alice123");
        // What the login screen sets up for the session (LoginFragment: AppInitUtils).
        AppInitUtils.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the next setUp can start its own
        // server.
        server.stop();
    }

    @Test
    public void contactsTabListsTheOrganizationsAndOpensItsTree() {
        // As in a fresh process, the main screen loads the org's settings (not loaded for a while).
        OrganizationSettingsCache.lastUpdateTime = 0;
        // get() takes the activity out of the controller that startMain returns.
        final Activity main = AppTestFixture.startMain().get();
        // They (external access allowed) decide which org heads the tab shows.
        AppTestFixture.waitUntil("acme's settings", () -> null != OrganizationSettingsCache.getInstance().getSettings("acme"));
        // The second tab of the settings file is the contacts tab.
        ((ViewGroup) main.findViewById(R.id.main_bottom_bar)).getChildAt(1).performClick();
        // One-element holder, so the lambda below can store the fragment it finds.
        final ContactListFragment[] tab = new ContactListFragment[1];
        // Each pass rescans every fragment and keeps the last ContactListFragment. The wait ends
        // only once that fragment has a non-empty organization list, so the index 0 read below
        // cannot fail on an empty list.
        AppTestFixture.idleUntil(() -> {
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof ContactListFragment) {
                    tab[0] = (ContactListFragment) f;
                }
            }
            return tab[0] != null && tab[0].getOrganizations() != null && !tab[0].getOrganizations().isEmpty();
        });
        assertNotNull("the contacts tab is on the main screen", tab[0]);
        // The first organization the tab lists must be the one whose settings were awaited above.
        assertEquals("acme", tab[0].getOrganizations().get(0).mOrgCode);
        ListView list = main.findViewById(R.id.contact_list_view);
        // With headers, adapter positions 0 to getHeaderViewsCount() - 1 are the header rows. For
        // example, with two headers, positions 0 and 1 are checked. The wait succeeds once any of
        // them is a ContactHeadView bound to the org.
        AppTestFixture.waitUntil("acme's head in the contacts", () -> {
            for (int i = 0; i < list.getHeaderViewsCount(); i++) {
                View head = list.getAdapter().getView(i, null, list);
                if (head instanceof ContactHeadView && null != ((ContactHeadView) head).getOrg() && "acme".equals(((ContactHeadView) head).getOrg().mOrgCode)) {
                    return true;
                }
            }
            return false;
        });

        // The org's settings reset off the main thread (as an org update does): the tab's theme
        // refresh runs on the main thread.
        final Throwable[] failure = new Throwable[1];
        // runInBackground joins before returning, so failure[0] is read only after the reset
        // thread finished or the 20-second join ran out. A Throwable on that thread would
        // otherwise never reach this test thread.
        runInBackground(() -> {
            try {
                OrgSettingsManager.getInstance().clearOrgSettings(main, "acme");
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        assertNull(failure[0]);
        // Runs what the reset posted to the main looper, so that main-thread work executes, and
        // fails the test if it throws.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void orgTreeLoadsDepartmentsAndKeepsTheOwnerFromLeaving() {
        // The intent for the tree screen is built from this Organization, so it must exist before
        // the activity is started.
        Organization acme = OrganizationManager.getInstance().getOrganization(RuntimeEnvironment.getApplication(), "acme");
        assertNotNull(acme);
        ActivityController<EmployeeTreeActivity> controller = Robolectric.buildActivity(EmployeeTreeActivity.class,
                EmployeeTreeActivity.newIntent(RuntimeEnvironment.getApplication(), acme)).setup();
        final OrganizationTreeFragment tree = (OrganizationTreeFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        // rootItems fills asynchronously after setup, and get(0) below needs at least one entry.
        AppTestFixture.idleUntil(() -> !tree.rootItems.isEmpty());
        assertEquals("Acme Corp", tree.rootItems.get(0).name);

        // The root comes expanded; a department under it expands lazily from the employee-tree endpoint.
        ListView list = controller.get().findViewById(R.id.contact_tree_view);
        // The count includes header rows. The search starts after them and stops at the first
        // level-1 DepartmentNode. department stays -1 when there is none, which fails the
        // assertTrue. For example, one header and the root at position 1 make a first department
        // at position 2 give department = 2.
        int before = list.getAdapter().getCount();
        int department = -1;
        for (int i = list.getHeaderViewsCount(); i < before && department < 0; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof EmployeesTreeResponseJson.DepartmentNode && ((EmployeesTreeResponseJson.DepartmentNode) item).level == 1) {
                department = i;
            }
        }
        assertTrue(department > 0);
        // Clicks that row through the list's item-click listener. A null view and id 0 are enough
        // for the position-based handling, and expansion shows as a larger row count.
        list.performItemClick(null, department, 0);
        AppTestFixture.idleUntil(() -> list.getAdapter().getCount() > before);
        assertTrue(list.getAdapter().getCount() > before);
        // The colleagues are activated: no row says otherwise.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof EmployeesTreeResponseJson.Employee) {
                assertFalse(AppTestFixture.texts(list.getAdapter().getView(i, null, list)).contains(tree.getString(R.string.tip_not_initialize)));
            }
        }

        // alice owns acme: the "more" menu offers no way out of it.
        assertFalse(menuItems(tree).contains(tree.getString(R.string.exit_organization)));
    }

    /**
     * The reflective call returns Object, so the cast to List<String> is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static java.util.List<String> menuItems(OrganizationTreeFragment tree) {
        try {
            // buildMenuItems is private and takes no arguments, so it is reached by reflection.
            // Any reflective failure becomes an AssertionError that carries the cause.
            java.lang.reflect.Method build = OrganizationTreeFragment.class.getDeclaredMethod("buildMenuItems");
            build.setAccessible(true);
            return (java.util.List<String>) build.invoke(tree);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void discussionListOpensAndItsNameIsEditedOnTheServer() {
        // The main screen syncs the user's discussions into the store the list reads.
        AppTestFixture.startMain();
        // The list screen reads from DiscussionDao, so it is opened only after the store holds at
        // least one discussion.
        AppTestFixture.waitUntil("the discussions synced", () -> !DiscussionDao.getInstance().getAllDiscussions().isEmpty());
        ActivityController<DiscussionListActivity> list = Robolectric.buildActivity(DiscussionListActivity.class).setup();
        final ListView listView = list.get().findViewById(R.id.lw_items);
        // The adapter can still be null right after setup, so both a set adapter and at least one
        // row are awaited.
        AppTestFixture.waitUntil("the discussion listed", () -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);

        final Discussion[] found = new Discussion[1];
        // The fetch blocks on the server, so it runs off the test thread. found[0] stays null if
        // the fetch returns nothing or the join times out.
        runInBackground(() -> found[0] = DiscussionManager.getInstance().fetchDiscussionFromServer(RuntimeEnvironment.getApplication(), "d-phoenix"));
        assertNotNull(found[0]);

        Intent intent = DiscussionModifyActivity.getIntent(RuntimeEnvironment.getApplication(), found[0], DiscussionModifyFragment.ModifyMode.NAME_MODIFY);
        ActivityController<DiscussionModifyActivity> modify = Robolectric.buildActivity(DiscussionModifyActivity.class, intent).setup();
        ((EditText) modify.get().findViewById(R.id.discussion_modify_input)).setText("Phoenix 2");
        // The right title-bar text acts as save. The activity finishes only once the rename has
        // gone through, which idleUntil waits for.
        modify.get().findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestFixture.idleUntil(() -> modify.get().isFinishing());
        assertTrue(modify.get().isFinishing());

        final Discussion[] after = new Discussion[1];
        // Fetching again from the server shows that the new name was stored there, not only in a
        // local copy.
        runInBackground(() -> after[0] = DiscussionManager.getInstance().fetchDiscussionFromServer(RuntimeEnvironment.getApplication(), "d-phoenix"));
        assertEquals("Phoenix 2", after[0].mName);

        // An empty name is refused before anything is sent.
        Intent again = DiscussionModifyActivity.getIntent(RuntimeEnvironment.getApplication(), after[0], DiscussionModifyFragment.ModifyMode.NAME_MODIFY);
        ActivityController<DiscussionModifyActivity> empty = Robolectric.buildActivity(DiscussionModifyActivity.class, again).setup();
        ((EditText) empty.get().findViewById(R.id.discussion_modify_input)).setText("  ");
        empty.get().findViewById(R.id.title_bar_common_right_text).performClick();
        assertFalse(empty.get().isFinishing());
    }

    /**
     * Starts the runnable on a new thread and waits up to 20000 ms. After a timeout it returns
     * with the thread still running, and callers see whatever their holder arrays contain. An
     * interrupt during the wait is re-flagged on the current thread instead of being dropped.
     */
    private static void runInBackground(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
        try {
            thread.join(20000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
