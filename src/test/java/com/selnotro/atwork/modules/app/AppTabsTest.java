/*
 * Drives the main screen of a user logged in against a StubServer through its bottom tabs. setUp
 * first clears process-wide singletons and the FileProvider's static root cache left by an earlier
 * test, then logs in and starts MainActivity. The helpers select a tab by clicking a bottom-bar
 * child, wait for the app list, and find a tile by its label after laying out each row. tap pauses
 * before each click so the app's double-tap guard lets it through. Server state is seeded through
 * a plain HTTP POST or the app's own upload client, and started intents are read from the shadow
 * activity.
 */
package com.selnotro.atwork.modules.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.helper.AppManager;
import com.selnotro.atwork.helper.NativeAppDownloader;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AppConverter;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.modules.app.activity.AppListActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.tab.nativeTab.NativeTabFragment;
import com.selnotro.atwork.tab.nativeTab.component.ListGroupView;
import com.selnotro.atwork.tab.webpage.WorkPortalPageFragment;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.testing.AppTestFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.UUID;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's app tab (the org's apps by category, opening each kind of tile, edit mode and
 * removal, the app store, the service accounts), its native tab and its portal tab, for a user
 * logged in against the stand-in server. Tabs of the settings file: im (chats), contact, app, portal,
 * workbench (native), me.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTabsTest {

    private StubServer server;
    private Application app;
    /**
     * The started main screen; tabs, the selected fragment and started intents are all read
     * through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        app = RuntimeEnvironment.getApplication();
        // The process-wide app list, download states and badges of an earlier test's user.
        AppManager.getInstance().clear();
        NativeAppDownloader.getInstance().downloadTasks.clear();
        UnreadNoticeCache.getInstance().clear();
        // The roots the file provider resolved for an earlier test's data dir (it keeps them per authority).
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        AppTestFixture.login("alice", "alice123");
        // startMain follows login, so the main screen opens for alice.
        main = (MainActivity) AppTestFixture.startMain().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void selectTab(int position) {
        // Positions follow the tab order of the settings file: 2 is app, 3 portal and 4 workbench.
        ViewGroup tabs = main.findViewById(R.id.main_bottom_bar);
        tabs.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ListView appList() {
        selectTab(2);
        assertTrue(main.selectedFragment instanceof AppFragment);
        ListView list = main.findViewById(R.id.apps_list);
        // header + (spacer, grid) for Office, Tools, Service
        AppTestFixture.waitUntil("the app tab's three categories", () -> null != list.getAdapter() && list.getAdapter().getCount() >= 7);
        // The count of 7 comes from 1 header plus 3 × 2 rows; it only shows the rows exist, and
        // tile() still lays each row out to find the apps.
        return list;
    }

    /**
     * The tile of the app named name, laid out as the list shows it.
     */
    private AppItemView tile(ListView list, String name) {
        // Each row is built fresh and measured at 1080 px wide with free height, so its grid has a
        // width before its tiles are read. Rows whose first child is not a GridView, such as the
        // header and spacers, are skipped. The method returns null when no tile has the name, and
        // the removal wait relies on that.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, 1080, row.getMeasuredHeight());
            if (!(row instanceof ViewGroup) || !(((ViewGroup) row).getChildAt(0) instanceof GridView)) {
                continue;
            }
            GridView grid = (GridView) ((ViewGroup) row).getChildAt(0);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                // Tiles are built anew on each call, so state such as badges and remove buttons is
                // read from a fresh lookup after any change.
                AppItemView item = (AppItemView) grid.getAdapter().getView(j, null, grid);
                if (name.equals(((TextView) item.findViewById(R.id.app_name)).getText().toString())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Sends the JSON body as UTF-8 and fails the test unless the server answers 200; used to seed
     * server state from outside the app.
     */
    private static void post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private Intent nextStarted() {
        // Takes the oldest started intent not yet read, so successive calls step through the
        // started activities.
        return shadowOf(main).getNextStartedActivity();
    }

    private void tap(View view) {
        // Taps closer than 500 ms count once.
        SystemClock.sleep(600);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appTabListsTheOrgAppsAndOpensEachKind() throws Exception {
        // The leave app's backend has two new items for alice: its tile shows the count.
        for (int i = 0; i < 2; i++) {
            // Two notices for u1001 give the leave app's tile an unread count.
            post(server.baseUrl() + "web/apps/app-leave/notices", "{\"user_id\":\"u1001\",\"title\":\"Request " + i + "\"}");
        }
        ListView list = appList();
        for (String name : new String[]{"Leave Requests", "Expenses", "Mail", "Scanner", "Device Settings", "Acme News"}) {
            assertNotNull(name, tile(list, name));
        }
        // The badge can appear after the tiles, so it is waited for; Expenses has no notices and
        // keeps its badge hidden.
        AppTestFixture.waitUntil("the leave app's unread badge", () -> View.VISIBLE == tile(list, "Leave Requests").findViewById(R.id.app_item_view).getVisibility());
        assertEquals(View.GONE, tile(list, "Expenses").findViewById(R.id.app_item_view).getVisibility());

        // A light app: the web container at its page on the server.
        tap(tile(list, "Leave Requests"));
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewControlAction action = web.getParcelableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION);
        // The light app opens at the server's base URL plus web/apps/app-leave and carries its app
        // id.
        assertEquals(server.baseUrl() + "web/apps/app-leave", action.mUrl);
        assertEquals("app-leave", action.mLightAppId);
        // A light app that the server lists with its home page and no bundle opens at that page.
        App homeOnly = AppConverter.convertApp(JsonUtil.fromJson("{\"app_id\":\"app-handbook\",\"name\":\"Handbook\",\"org_id\":\"acme\","
                + "\"app_model\":\"LIGHT_APP\",\"home_url\":\"web/apps/app-lab\",\"bundles\":[]}", App.class));
        // Opens the app directly through CameraUtil.openApp, without a tile.
        CameraUtil.openApp(main, homeOnly);
        WebViewControlAction home = nextStarted().getParcelableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION);
        assertEquals(server.baseUrl() + "web/apps/app-lab", home.mUrl);

        // A service app: its chat.
        tap(tile(list, "Acme News"));
        Intent chat = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());

        // A system app: the screen its bundle names.
        tap(tile(list, "Device Settings"));
        assertEquals("android.settings.SETTINGS", nextStarted().getAction());

        // A native app not on the device: its package is downloaded with progress, then installed.
        byte[] apk = "stand-in package".getBytes("UTF-8");
        // The package bytes are uploaded under pkg-scanner through the app's own upload URL, so
        // the download that tapping Scanner starts finds them on the server.
        File upload = File.createTempFile("pkg", ".apk");
        try (FileOutputStream out = new FileOutputStream(upload)) {
            out.write(apk);
        }
        String url = String.format(ApiConfig.getInstance().getUploadUrl(app), "pkg-scanner") + "&type=file";
        assertTrue(FileTransferClient.getInstance().uploadFile(UUID.randomUUID().toString(), url, null, upload.getAbsolutePath(), false).isSuccess());
        tap(tile(list, "Scanner"));
        // Download tasks are keyed by app id; the wait ends when the scanner's task reaches
        // downloaded-but-not-installed.
        AppTestFixture.waitUntil("the scanner package downloaded", () -> null != NativeAppDownloader.getInstance().downloadTasks.get("app-scanner")
                && NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL == NativeAppDownloader.getInstance().downloadTasks.get("app-scanner").status);
        File apkFile = new File(FilePaths.getInstance().getApkDirectory("u1001"), "Scanner.apk");
        // The file in the user's apk directory is named after the app and has exactly the uploaded
        // byte count.
        assertEquals(apk.length, apkFile.length());
        AppItemView scanner = tile(list, "Scanner");
        // After the download the tile shows the install label, and a second tap must start an
        // activity, the installer.
        assertEquals(app.getString(R.string.native_app_status_install), ((TextView) scanner.findViewById(R.id.native_app_status)).getText().toString());
        tap(scanner);
        AppTestFixture.waitUntil("the installer started", () -> null != shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void editModeRemovesAnAppAndTheStoreAndServiceListOpen() {
        ListView list = appList();
        AppItemView expenses = tile(list, "Expenses");
        // The long click enters edit mode; the tile is looked up again because the earlier view
        // does not show the remove button.
        assertTrue(expenses.performLongClick());
        ShadowLooper.idleMainLooper();
        expenses = tile(list, "Expenses");
        assertEquals(View.VISIBLE, expenses.findViewById(R.id.app_remove).getVisibility());

        // An app the org enforces stays.
        tile(list, "Leave Requests").findViewById(R.id.app_remove).performClick();
        // The enforced app is not removed; the only response checked is a toast whose view tag
        // holds the message.
        assertEquals(app.getString(R.string.app_is_enforce), ShadowToast.getLatestToast().getView().getTag());

        // The others go, on the server too.
        expenses.findViewById(R.id.app_remove).performClick();
        // The dialog's tv_bright_color view confirms the removal; the wait then polls until tile()
        // returns null.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color).performClick();
        AppTestFixture.waitUntil("the expenses app removed", () -> null == tile(list, "Expenses"));
        assertNotNull(tile(list, "Leave Requests"));

        // The app store button: the org's store page in the web container.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.titlebar_main_more_btn).performClick();
        WebViewControlAction store = nextStarted().getParcelableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION);
        // The store URL is the configured template filled with org acme and user u1001.
        assertEquals(String.format(ApiConfig.getInstance().getAppStoreUrl(), "acme", "u1001"), store.mUrl);

        // The service accounts list.
        Activity services = Robolectric.buildActivity(AppListActivity.class, AppListActivity.createIntent(app)).setup().get();
        RecyclerView recycler = services.findViewById(R.id.rw_app);
        AppTestFixture.waitUntil("the service accounts listed", () -> null != recycler.getAdapter() && recycler.getAdapter().getItemCount() > 0);
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void removingAnInstalledNativeAppAsksTheSystemToUninstallItsPackage() {
        // Adding the package to the static installed set makes Scanner count as installed, so
        // removing it asks the system to uninstall. The finally block takes the package out again
        // for other tests.
        AtworkApplication.getInstalledPackages().add("com.example.scanner");
        try {
            ListView list = appList();
            assertTrue(tile(list, "Scanner").performLongClick());
            ShadowLooper.idleMainLooper();
            shadowOf(main).clearNextStartedActivities();
            tile(list, "Scanner").findViewById(R.id.app_remove).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_bright_color).performClick();
            Intent uninstall = nextStarted();
            assertNotNull("no uninstall started", uninstall);
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            // The delete intent names the package through a package: URI.
            assertEquals("package:com.example.scanner", uninstall.getDataString());
        } finally {
            AtworkApplication.getInstalledPackages().remove("com.example.scanner");
        }
    }

    @Test
    public void nativeAndPortalTabsShowTheSettingsFile() {
        selectTab(4);
        assertTrue(main.selectedFragment instanceof NativeTabFragment);
        ViewGroup layout = main.findViewById(R.id.native_view_layout);
        ListGroupView group = null;
        // If there are several ListGroupView children, the last one is kept.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ListGroupView) {
                group = (ListGroupView) layout.getChildAt(i);
            }
        }
        assertNotNull(group);
        // Two entries come from the settings file; position 1 is Schedule, which opens
        // AppConfig.SCHEDULE_URL in the web container.
        assertEquals(2, group.getAdapter().getCount());
        View schedule = group.getAdapter().getView(1, null, group);
        assertEquals("Schedule", ((TextView) schedule.findViewById(R.id.me_function_name)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        schedule.performClick();
        WebViewControlAction action = nextStarted().getParcelableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION);
        assertEquals(AppConfig.SCHEDULE_URL, action.mUrl);

        // The portal tab loads the url of its tab in the settings file.
        selectTab(3);
        assertTrue(main.selectedFragment instanceof WorkPortalPageFragment);
        // Three seconds of looper time let the portal fragment load its url before the shadow
        // WebView is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        WebView portal = ((WorkPortalPageFragment) main.selectedFragment).getWebView();
        assertTrue(shadowOf(portal).getLastLoadedUrl().endsWith("/web/portal"));
    }
}
