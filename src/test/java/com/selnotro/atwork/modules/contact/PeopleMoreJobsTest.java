/*
 * Drives contact, friend, picker, org-application and search screens under Robolectric, signed in
 * as user u1001 against a StubServer that each test starts fresh and stops afterwards. Each test
 * builds a real activity with ActivityController and polls AppTestFixture.waitUntil until
 * asynchronous work lands. It then checks one of three things: the views, the activities the app
 * asked to start (drained from the application's shadow queue by awaitStarted), or server state
 * read back over HTTP by get(). The helpers search view trees for exact text, find the popup
 * menu's DialogFragment among child fragments, and tap tree rows to pick colleagues. setUp resets
 * static holders shared across tests before each run.
 */
package com.selnotro.atwork.modules.contact;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.helper.DataSyncManager;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.helper.OrgApplyManager;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.AtworkConstants;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.manager.model.TalkPermission;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.cache.ContactIndexManager;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.UserAvatarPreviewActivity;
import com.selnotro.atwork.modules.friend.activity.MyFriendsActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.home.MainPopupMenus;
import com.selnotro.atwork.modules.main.model.MainMenuItem;
import com.selnotro.atwork.modules.organization.activity.OrgApplyingActivity;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * More people jobs as alice reaches them against the stand-in server: copying org contacts to the
 * phone, a colleague's profile, the friends list, the picker, a new group chat from the main
 * menu, org applications and the searches.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleMoreJobsTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        // DataSyncManager.syncing is static, so a value left by an earlier test in the same JVM
        // would carry over unless it is reset here.
        DataSyncManager.syncing = false;
        AppTestFixture.login("alice", "alice123");
        app = RuntimeEnvironment.getApplication();
        AppInitUtils.initialize(app);
        // Cleared after initialisation, so that awaitStarted only sees activities started by the
        // test body and not any started during setup.
        shadowOf(app).clearNextStartedActivities();
        // The contact index and the picker's selection holder are singletons; emptying them keeps
        // one test's picks from showing up in the next test's picker.
        ContactIndexManager.getInstance().clear();
        UserSelectActivity.SelectedItemsHolder.setSelectedItems(new ArrayList<ShowListItem>());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncModeCopiesPickedColleaguesToThePhone() {
        // Both contact permissions are granted up front on the application's shadow, so the copy
        // can go on to write to the phone's contacts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        // The copy is offered in a domain whose users keep to one org (org mode 1); the seed allows 10.
        com.selnotro.atwork.AtworkApplication.getDomainSettings().orgSettings.limit = 1;
        ActivityController<EmployeeTreeActivity> controller = Robolectric.buildActivity(EmployeeTreeActivity.class,
                EmployeeTreeActivity.newIntent(app, OrganizationManager.getInstance().getOrganization(app, "acme"))).setup();
        FragmentActivity tree = controller.get();
        ListView list = tree.findViewById(R.id.contact_tree_view);
        // Ready once the adapter holds more rows than the list has headers, that is, at least one
        // org tree node has loaded.
        AppTestFixture.waitUntil("the org tree", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

        // Opens the title bar's overflow menu; clickPopItem then waits for the menu's dialog
        // fragment to show the sync entry.
        tree.findViewById(R.id.title_bar_contact_tree_search_more).performClick();
        clickPopItem(tree, tree.getString(R.string.sync_contact_to_mobile));
        // Sync mode is detected by its OK button becoming visible, since that button only appears
        // while picking colleagues to copy.
        AppTestFixture.waitUntil("sync mode", () -> tree.findViewById(R.id.async_contact_to_mobile_ok).getVisibility() == View.VISIBLE);

        pickColleagues(list, 1);
        tree.findViewById(R.id.async_contact_to_mobile_ok).performClick();
        // Confirms the prompt that follows OK by tapping the dialog's highlighted button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color).performClick();
        // The shadow content resolver records batched operations per authority, so a non-empty
        // list under ContactsContract.AUTHORITY shows that a batch was applied to the phone's
        // contacts.
        AppTestFixture.waitUntil("the contacts written", () -> !shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        AppTestFixture.waitUntil("sync mode left", () -> tree.findViewById(R.id.async_contact_to_mobile_ok).getVisibility() != View.VISIBLE);
    }

    @Test
    public void profileOpensTheChatAndStarsTheColleagueOnTheServer() throws Exception {
        // The profile is opened with a User fetched from the server, so the page is built from
        // server data and not from a locally made object.
        User dave = fetchUser("u1004");
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class,
                PersonalInfoActivity.newIntent(app, dave)).setup();
        Activity profile = controller.get();
        // The employee tabs only become visible once the employee data for the viewed user has
        // arrived.
        AppTestFixture.waitUntil("dave's employee tabs", () -> profile.findViewById(R.id.personal_tabLayout).getVisibility() == View.VISIBLE);
        // his page shows his own details, not the viewer's
        AppTestFixture.waitUntil("dave's e-mail on his page", () -> AppTestFixture.texts(profile.findViewById(R.id.personal_viewPager)).contains("dave@acme.example"));
        // Rules out a page that was filled with the viewer's own record rather than the viewed
        // user's.
        assertFalse(AppTestFixture.texts(profile.findViewById(R.id.personal_viewPager)).contains("alice@acme.example"));
        assertEquals("Personal info", ((TextView) profile.findViewById(R.id.title_bar_personal_title)).getText().toString());

        profile.findViewById(R.id.tv_sendMessage).performClick();
        awaitStarted(ChatDetailActivity.class);

        // Baseline read of the viewer's contacts on the server, so the later wait proves the star
        // tap added u1004 and that it was not seeded there.
        assertFalse(get("domains/atwork/users/u1001/contacts").contains("u1004"));
        profile.findViewById(R.id.personal_info_favor).performClick();
        AppTestFixture.waitUntil("dave starred on the server", () -> get("domains/atwork/users/u1001/contacts").contains("u1004"));

        profile.findViewById(R.id.personal_info_avatar).performClick();
        awaitStarted(UserAvatarPreviewActivity.class);
    }

    @Test
    public void removingAFriendFromTheProfileSendsNoFriendRequest() throws Exception {
        User bob = fetchUser("u1002");
        // Caches the fetched user locally before the profile opens; the profile's more button is
        // waited for before it is used.
        UserManager.getInstance().cacheUserList(app, Collections.singletonList(bob), true);
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class,
                PersonalInfoActivity.newIntent(app, bob)).setup();
        FragmentActivity profile = controller.get();
        AppTestFixture.waitUntil("the more button", () -> profile.findViewById(R.id.title_bar_personal_more).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.title_bar_personal_more).performClick();
        clickPopItem(profile, profile.getString(R.string.dismiss_to_friend));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color).performClick();
        AppTestFixture.waitUntil("the removal answered", () -> null != ShadowToast.getLatestToast());
        // The toast text is compared through the toast view's tag, as lastToast does in the disk
        // tests.
        assertEquals(app.getString(R.string.dismiss_friend_success), ShadowToast.getLatestToast().getView().getTag());

        // bob is not asked to befriend alice
        AppTestFixture.login("bob", "bob123");
        // After signing in as u1002, the friend-requests web page is read directly, and its
        // "nothing new" text shows that no request was sent by the removal.
        assertTrue(get("web/friends/new").contains("No new friend requests"));
    }

    @Test
    public void talkCheckOnASeniorColleagueInARestrictedOrgSaysCheckingOnTheMainThread() throws Exception {
        // bob shares globex with erin, who is senior there; globex limits talking (access off)
        AppTestFixture.login("bob", "bob123");
        // Org settings with access turned off are put straight into the settings cache; the map is
        // reset to null at the end of the test.
        OrganizationSettings globex = new OrganizationSettings();
        globex.accessSettings = new OrganizationSettings.AccessSettings();
        globex.accessSettings.enabled = false;
        Map<String, OrganizationSettings> settings = new HashMap<>();
        settings.put("globex", globex);
        OrganizationSettingsCache.getInstance().settingsMap = settings;
        final Employee[] erin = new Employee[1];
        // getEmployee runs on a separate thread that is joined, so erin[0] has been assigned
        // before the senior check reads it.
        Thread fetch = new Thread(() -> erin[0] = EmployeeManager.getInstance().getEmployee(app, "u1005", "globex"));
        fetch.start();
        fetch.join();
        // Checks the seeded precondition that this colleague is senior in that org before the talk
        // check is made.
        assertTrue(erin[0].senior);

        // as the profile's "invite" does: onChecking shows its loading dialog, so it must come on the main thread
        final Thread[] checking = new Thread[1];
        final TalkPermission[] result = new TalkPermission[1];
        // The callback records the thread that runs onChecking and stores the permission result;
        // the test then waits on the result, not on onChecking.
        EmployeeManager.getInstance().checkTalkPermission(app, erin[0], new EmployeeManager.TalkPermissionCallback() {
            @Override
            public void onChecking() {
                checking[0] = Thread.currentThread();
            }

            @Override
            public void onTalkPermission(TalkPermission talkPermission) {
                result[0] = talkPermission;
            }
        });
        AppTestFixture.waitUntil("the talk check answered", () -> result[0] != null);
        // The cache is reset before the thread assertion, so that a failed assertion does not
        // leave the restricted settings in place for later tests.
        OrganizationSettingsCache.getInstance().settingsMap = null;
        assertEquals(Looper.getMainLooper().getThread(), checking[0]);
    }

    @Test
    public void friendsListShowsFriendsByLetterAndOpensTheNewFriendPage() throws Exception {
        // The friend is cached locally first; the list must then show that friend's display name.
        UserManager.getInstance().cacheUserList(app, Collections.singletonList(fetchUser("u1002")), true);
        ActivityController<MyFriendsActivity> controller = Robolectric.buildActivity(MyFriendsActivity.class,
                MyFriendsActivity.newIntent(app)).setup();
        Activity friends = controller.get();
        ListView list = friends.findViewById(R.id.lw_items);
        AppTestFixture.waitUntil("bob in the friends list", () -> containsText(list, "Bob Li"));

        friends.findViewById(R.id.title_bar_common_right_text).performClick();
        // The title bar's right text opens a web page, and the check only requires that the page's
        // URL contains "friends".
        assertTrue(webUrl(awaitStarted(WebViewActivity.class)).contains("friends"));
    }

    @Test
    public void pickerReturnsThePickedColleagueButNotTheLockedOne() throws Exception {
        User carol = fetchUser("u1003");
        // Opens the picker for a discussion with user u1003 passed in the intent's user list.
        Intent intent = UserSelectActivity.createSelectActionIntent(app, UserSelectActivity.SelectAction.DISCUSSION,
                Collections.singletonList(carol), "test");
        ActivityController<UserSelectActivity> controller = Robolectric.buildActivity(UserSelectActivity.class, intent).setup();
        UserSelectActivity picker = controller.get();

        ((EditText) picker.findViewById(R.id.select_user_head_search)).setText("bob");
        ListView results = picker.findViewById(R.id.select_user_list_view);
        AppTestFixture.waitUntil("bob among the search results", () -> containsText(results, "Bob Li"));
        // Looks up u1002's row by its ShowListItem id rather than by position, because the search
        // results can come in any order.
        int bob = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if ("u1002".equals(((ShowListItem) results.getAdapter().getItem(i)).getId())) {
                bob = i;
            }
        }
        // The row view is built from the adapter, so the click reaches the list's item listener
        // even if the row was never laid out.
        results.performItemClick(results.getAdapter().getView(bob, null, results), bob, 0);
        picker.findViewById(R.id.select_user_ok).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker hands back its choice through the static SelectedItemsHolder rather than the
        // result intent, so the pick is read from there.
        List<ShowListItem> picked = UserSelectActivity.SelectedItemsHolder.getSelectedItems();
        assertEquals(1, picked.size());
        assertEquals("u1002", picked.get(0).getId());
    }

    @Test
    public void pickerForwardsToSeveralColleaguesThroughANewDiscussion() {
        // Baseline count of discussions on the server, taken by counting "discussion_id" keys in
        // the raw JSON.
        int discussionsBefore = count(get("domains/atwork/users/u1001/discussions"), "\"discussion_id\"");
        ArrayList<PostMessage> messages = new ArrayList<>();
        messages.add(TextChatMessage.newOutgoingMessage(app, "hello both", "u1002", "atwork", ChatType.User, "acme", null, false, -1L, -1L, null));
        Intent intent = UserSelectActivity.createSendMessagesIntent(app, UserSelectActivity.SendMode.FORWARDS_ITEM_BY_ITEM, false);
        intent.putExtra("DATA_SEND_MESSAGES", messages);
        UserSelectActivity picker = Robolectric.buildActivity(UserSelectActivity.class, intent).setup().get();

        // What a tap on the org row of the picker's contact list does.
        picker.showContactTreeView(OrganizationManager.getInstance().getOrganization(app, "acme"));
        View container = picker.findViewById(R.id.select_contact_tree_fragment);
        // Waits until the tree fragment has attached its list inside the picker's container and
        // findEmployeeRow sees an employee row past index 0.
        AppTestFixture.waitUntil("the tree in the picker", () -> container.findViewById(R.id.contact_tree_view) != null
                && findEmployeeRow((ListView) container.findViewById(R.id.contact_tree_view)) > 0);
        ListView tree = container.findViewById(R.id.contact_tree_view);
        pickColleagues(tree, 2);
        // Both taps must register as selected contacts before OK is pressed, or the discussion
        // prompt would not be about two colleagues.
        assertEquals(2, picker.getSelectedContacts().size());
        picker.findViewById(R.id.select_user_ok).performClick();
        // The confirmation is a dialog fragment tagged SELECT_DIALOG; its view is only usable once
        // it has been created, so both checks are needed.
        AppTestFixture.waitUntil("the create-discussion dialog", () -> picker.getSupportFragmentManager().findFragmentByTag("SELECT_DIALOG") != null
                && picker.getSupportFragmentManager().findFragmentByTag("SELECT_DIALOG").getView() != null);
        // Tapping the dialog's right button confirms creating a discussion for the picked
        // colleagues.
        picker.getSupportFragmentManager().findFragmentByTag("SELECT_DIALOG").getView().findViewById(R.id.select_dialog_right).performClick();
        AppTestFixture.waitUntil("a new discussion on the server",
                () -> count(get("domains/atwork/users/u1001/discussions"), "\"discussion_id\"") > discussionsBefore);
        AppTestFixture.waitUntil("the picker closed", picker::isFinishing);
    }

    @Test
    public void pickerContactListStopsListeningForImStatusWithItsView() throws Exception {
        // Counts IM-status receivers before the picker exists, so the assertions compare against
        // this baseline and not against an absolute number.
        int before = imStatusReceivers();
        Intent intent = UserSelectActivity.createSendMessagesIntent(app, UserSelectActivity.SendMode.FORWARDS_ITEM_BY_ITEM, false);
        intent.putExtra("DATA_SEND_MESSAGES", new ArrayList<PostMessage>());
        ActivityController<UserSelectActivity> controller = Robolectric.buildActivity(UserSelectActivity.class, intent).setup();
        // The contact list's title bar listens for IM status while its view is shown.
        assertEquals(before + 1, imStatusReceivers());
        // Runs the picker through pause, stop and destroy; its receiver must then be unregistered,
        // bringing the count back to the baseline.
        controller.pause().stop().destroy();
        assertEquals("the closed picker's contact list still listens", before, imStatusReceivers());
    }

    @Test
    public void orgApplicationIsListedAndOpensItsReviewPage() {
        // Builds the org-application notice as a map with an id, the system sender, a delivery
        // time and an APPLYING body, then turns it into a system post and saves it under the apply
        // id "apply-1".
        Map<String, Object> body = new HashMap<>();
        body.put("org_code", "acme");
        body.put("org_name", "Acme Corp");
        body.put("operation", "APPLYING");
        Map<String, Object> notice = new HashMap<>();
        notice.put("id", "n-1");
        notice.put("from", SystemPostFrom.FROM);
        notice.put("delivery_time", System.currentTimeMillis());
        notice.put("body", body);
        OrgApplyManager.getInstance().saveOrgApply(SystemPostFrom.fromMap(notice), "apply-1");

        ActivityController<OrgApplyingActivity> controller = Robolectric.buildActivity(OrgApplyingActivity.class,
                OrgApplyingActivity.getStartIntent(app)).setup();
        ListView list = controller.get().findViewById(R.id.lw_applying_org);
        // Exactly one row is expected, the application saved above.
        AppTestFixture.waitUntil("the application listed", () -> list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping the row opens a web page whose URL carries the org code.
        assertTrue(webUrl(awaitStarted(WebViewActivity.class)).contains("acme"));
    }

    @Test
    public void searchFromTheMainScreenFindsColleagues() {
        MainActivity main = (MainActivity) AppTestFixture.startMain().get();
        main.openSearch(SearchType.SEARCH_USER, SearchType.SEARCH_DISCUSSION);
        // Robolectric only records started intents, so the search activity is built by hand from
        // the intent that the main screen issued.
        Intent intent = awaitStarted(NewSearchActivity.class);
        ActivityController<NewSearchActivity> controller = Robolectric.buildActivity(NewSearchActivity.class, intent).setup();
        Activity search = controller.get();
        ((EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText("bob");
        AppTestFixture.waitUntil("bob among the results", () -> containsText(search.findViewById(R.id.rl_search_result), "Bob Li"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_result).getVisibility());
        // The discussions the main screen synced are searched too.
        ((EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText("phoenix");
        AppTestFixture.waitUntil("the discussion among the results", () -> containsText(search.findViewById(R.id.rl_search_result), "Project Phoenix"));
    }

    @Test
    public void newGroupChatFromTheMainMenuCreatesTheDiscussionAndOpensIt() {
        int discussionsBefore = count(get("domains/atwork/users/u1001/discussions"), "\"discussion_id\"");
        MainActivity main = (MainActivity) AppTestFixture.startMain().get();
        MainPopupMenus.handleMenuItem(main, MainMenuItem.MenuItemType.NEW_DISCUSSION_CHAT);
        Intent pick = awaitStarted(UserSelectActivity.class);
        // What the picker hands back: the colleagues picked.
        UserSelectActivity.SelectedItemsHolder.setSelectedItems(java.util.Arrays.asList(fetchUser("u1002"), fetchUser("u1003")));
        // Delivers RESULT_OK for the picker's own intent to the main activity, as if the picker
        // had finished.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
        awaitStarted(ChatDetailActivity.class);
        // Checked right after the chat opens, so the new discussion must already be on the server
        // by then.
        assertTrue(count(get("domains/atwork/users/u1001/discussions"), "\"discussion_id\"") > discussionsBefore);
    }

    @Test
    public void voipSearchSaysWhenNoColleagueIsFound() {
        FragmentActivity history = Robolectric.buildActivity(VoipHistoryActivity.class, VoipHistoryActivity.newIntent(app)).setup().get();
        EditText key = ((SearchHeadView) history.findViewById(R.id.search_bar)).getEditTextSearch();
        // The search dialog opens on focus, so the focus listener is called directly with hasFocus
        // set to true.
        key.getOnFocusChangeListener().onFocusChange(key, true);
        AppTestFixture.waitUntil("the search dialog", () -> history.getSupportFragmentManager().findFragmentByTag("SearchDialog") != null
                && history.getSupportFragmentManager().findFragmentByTag("SearchDialog").getView() != null);
        View dialog = history.getSupportFragmentManager().findFragmentByTag("SearchDialog").getView();
        ((EditText) dialog.findViewById(R.id.title_bar_chat_search_key)).setText("nobody-here");
        // Typing a key that matches nobody must make the no-result view visible.
        AppTestFixture.waitUntil("no result shown", () -> View.VISIBLE == dialog.findViewById(R.id.tv_no_result).getVisibility());
    }

    // ---- helpers ----

    private User fetchUser(String userId) {
        // One-element arrays act as mutable holders that the anonymous callback can write to.
        final User[] found = new User[1];
        final String[] error = new String[1];
        UserManager.getInstance().fetchUserById(app, userId, "atwork", new UserApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                found[0] = user;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                error[0] = errorCode + " " + errorMsg;
            }
        });
        // Stops waiting on success or on error, so a failed fetch ends the wait quickly instead of
        // timing out; the assertion below then reports the error text.
        AppTestFixture.waitUntil("user " + userId + " fetched", () -> found[0] != null || error[0] != null);
        assertNotNull("user " + userId + ": " + error[0], found[0]);
        return found[0];
    }

    private String get(String path) {
        String token = com.selnotro.atwork.infrastructure.orgsettings.AccountManager.getInstance().getAccessToken(app);
        // Reads from the server with the same access token as the app, passed as the access_token
        // query parameter.
        try (InputStream in = new URL(server.baseUrl() + path + "?access_token=" + token).openStream()) {
            // The \A delimiter makes the whole stream a single token; an empty body makes next()
            // throw, which the catch below turns into an AssertionError naming the path.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // equals the number of matches; for example "a,b," split on "," gives ["a","b",""], which
        // is 2. Pattern.quote makes quotes in part literal, and an empty text gives 0.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @SuppressWarnings("unchecked")
    private static int imStatusReceivers() throws ReflectiveOperationException {
        // LocalBroadcastManager keeps its registrations in a private map from action to receiver
        // list, so reflection is the only way to count the IM-status receivers.
        java.lang.reflect.Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> receivers = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())))
                .get(AtworkConstants.ACTION_IM_STATUS);
        // A missing list means that nothing has ever registered for the action, which counts as
        // zero.
        return null == receivers ? 0 : receivers.size();
    }

    private Intent awaitStarted(Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        // Each poll drains the started-activity queue until it finds a match, and discards any
        // non-matching intents it takes along the way; a later awaitStarted cannot see them again.
        AppTestFixture.waitUntil(type.getSimpleName() + " started", () -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without a component are skipped, so only explicit starts of the given
                // class count.
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String webUrl(Intent intent) {
        // The web page's URL travels inside a parcelable control action stored as an extra.
        WebViewControlAction action = intent.getParcelableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION);
        return action.mUrl;
    }

    /**
     * Taps the first colleagues (not alice) in the tree, expanding departments on the way.
     */
    private static void pickColleagues(ListView list, int wanted) {
        List<String> picked = new ArrayList<>();
        // Starts after the header rows and stops once enough colleagues are picked; getCount is
        // read again on each pass, so rows that an expanded department inserts are visited later
        // in the same loop.
        for (int i = list.getHeaderViewsCount(); picked.size() < wanted && i < list.getAdapter().getCount(); i++) {
            Object node = list.getAdapter().getItem(i);
            if (node instanceof EmployeesTreeResponseJson.Employee) {
                String id = ((EmployeesTreeResponseJson.Employee) node).userId;
                // Skips the signed-in user u1001 and anyone already picked, so the same person is
                // never tapped twice.
                if (!"u1001".equals(id) && !picked.contains(id)) {
                    list.performItemClick(null, i, 0);
                    picked.add(id);
                }
            } else if (node instanceof EmployeesTreeResponseJson.DepartmentNode && !((EmployeesTreeResponseJson.DepartmentNode) node).expand) {
                final int before = list.getAdapter().getCount();
                // Tapping a collapsed department expands it; the wait for the row count to grow
                // makes sure its employees are present before the loop moves on.
                list.performItemClick(null, i, 0);
                AppTestFixture.waitUntil("a department expanded", () -> list.getAdapter().getCount() > before);
            }
        }
        // Fails the test if the tree has run out of rows before enough colleagues were found.
        assertEquals(wanted, picked.size());
    }

    private static int findEmployeeRow(ListView list) {
        if (list.getAdapter() == null) {
            return -1;
        }
        // Returns the first employee row after the headers, or -1 when there is no adapter or no
        // employee row yet.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof EmployeesTreeResponseJson.Employee) {
                return i;
            }
        }
        return -1;
    }

    private static void clickPopItem(FragmentActivity activity, String text) {
        AppTestFixture.waitUntil("the menu with " + text, () -> findText(popView(activity), text) != null);
        View item = findText(popView(activity), text);
        // The matched text view may have no listener of its own, so the code climbs to the nearest
        // ancestor that handles clicks.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    private static View popView(FragmentActivity activity) {
        // The popup menu is a DialogFragment owned by a fragment's child manager, so the lookup
        // scans children rather than the activity's top-level fragments; it returns null while no
        // such dialog has a view.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment && child.getView() != null) {
                    return child.getView();
                }
            }
        }
        return null;
    }

    private static boolean containsText(View root, String text) {
        // List rows are built from the adapter instead of read from the ListView's children, so
        // rows that were never laid out are still searched.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            if (list.getAdapter() == null) {
                return false;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (findText(list.getAdapter().getView(i, null, list), text) != null) {
                    return true;
                }
            }
            return false;
        }
        return findText(root, text) != null;
    }

    private static View findText(View root, String text) {
        // contentEquals compares against the CharSequence itself, so styled text matches as long
        // as its characters are equal; the search is depth first and a null root finds nothing.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
