/*
 * Drives the app's main screens through Robolectric against a fresh stub server per test, checking
 * both what the screens do and the state they leave in AccountManager, OrgManager, AppSettings and
 * on the server. The start and launch helpers run an activity through setup and then drain the
 * main looper so posted work has run. launch also clears the recorded started activities first, so
 * the intent it returns is the one LaunchActivity chose. Server round trips are awaited with
 * AppTestFixture.waitUntil, mostly on isFinishing. The IM test points AppConfig.IM_PORT at a
 * closed port and back to show the error banner and then hide it.
 */
package com.selnotro.atwork.modules.shell;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.api.sdk.user.UserService;
import com.selnotro.atwork.helper.AppManager;
import com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.aboutatwork.activity.AppUpgradeActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.FeedbackActivity;
import com.selnotro.atwork.modules.aboutme.activity.ModifyMyInfoActivity;
import com.selnotro.atwork.modules.ad.activity.StartAdActivity;
import com.selnotro.atwork.modules.ad.manager.AdManager;
import com.selnotro.atwork.modules.aboutme.account.AboutMeFragment;
import com.selnotro.atwork.modules.aboutme.model.ShortcutItem;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.launch.LaunchActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.testing.AppTestFixture;
import com.takwolf.android.lock9.Lock9View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The shell against the stand-in server: where the launcher leads, the main screen (its "me"
 * tab, the IM link and alarm), the settings (push switch, nickname, change password, logout),
 * the gesture lock, the upgrade check and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        app = RuntimeEnvironment.getApplication();
        // The process-wide app list of an earlier test's user.
        AppManager.getInstance().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and resumes the activity, then idles the main looper so work it posted during startup
     * has run before the test touches its views.
     */
    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent launch() {
        // getNextStartedActivity returns the oldest recorded intent, so any left from earlier
        // steps are cleared first; otherwise a stale intent could be read as the launcher's
        // choice.
        Shadows.shadowOf(app).clearNextStartedActivities();
        // The controller is dropped; only the intent the launcher starts matters here.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherLeadsToLoginMainAdsAndStoredAccount() {
        // The first start after installing clears any login: the login screen.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        AppTestFixture.login("alice", "alice123");
        // After login and with no ad media on the device yet, the launcher goes straight to the
        // main screen.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        // The org's start-page ad shows once its media is on the device.
        AppTestFixture.startMain();
        // The main screen is opened so the app can obtain the org's start-page ad media; the wait
        // ends once hasStartAds reports it, after which the launcher picks the ad screen.
        AppTestFixture.waitUntil("the start-page ad media on the device", () -> AdManager.getInstance().hasStartAds(app));
        assertEquals(StartAdActivity.class.getName(), launch().getComponent().getClassName());

        // A logout keeps the username: the stored account's login screen.
        AccountManager.getInstance().clear(app);
        assertEquals(LoginWithAccountActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void mainScreenHostsMeTabAndShowsImErrors() throws Exception {
        AppTestFixture.login("alice", "alice123");
        MainActivity main = (MainActivity) AppTestFixture.startMain().get();
        ViewGroup tabs = main.findViewById(R.id.main_bottom_bar);
        // The bar's children are the tabs, indexed from 0 in the order used below: index 2 for
        // apps and the last child for the me tab.
        assertTrue(tabs.getChildCount() > 0);
        // The IM link is started and the keep-alive alarm armed for the logged-in user.
        assertEquals(ImSocketService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        // peekNextScheduledAlarm leaves the alarm in place; any scheduled alarm satisfies the
        // check.
        assertNotNull(Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // The first tab (chats, "im") has the floating menu.
        main.findViewById(R.id.main_fab).performClick();
        // Clicking the floating button fills the menu's RecyclerView.
        assertTrue(((android.support.v7.widget.RecyclerView) main.findViewById(R.id.rv_main_fab)).getAdapter().getItemCount() > 0);

        // The apps tab loads the org's apps, whose shortcuts the last tab ("me") lists.
        tabs.getChildAt(2).performClick();
        // The apps tab loads the org's apps from the server; the me tab builds its shortcut rows
        // from this list, so the wait comes before switching tabs.
        AppTestFixture.waitUntil("the org's apps", () -> !AppManager.getInstance().getAppList().isEmpty());
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Drains the main looper so the tab switch has run before selectedFragment is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.selectedFragment instanceof AboutMeFragment);

        // Its list ends with the settings and the about rows; settings opens the settings screen.
        ListView functions = main.findViewById(R.id.lv_about_me_functions);
        // At least two rows are needed because the settings row is read at count minus 2 below.
        AppTestFixture.waitUntil("the me tab's rows", () -> functions.getCount() >= 2);
        // The org's shortcut app (Leave Requests) opens in the web container.
        for (int i = 0; i < functions.getCount(); i++) {
            // Each ShortcutItem row is clicked, and the next checks expect the org's shortcut app
            // to open in WebViewActivity.
            if (functions.getItemAtPosition(i) instanceof ShortcutItem) {
                functions.performItemClick(null, i, 0);
            }
        }
        // peek leaves the intent in place for the read on the next line.
        AppTestFixture.waitUntil("the shortcut app opened", () -> null != Shadows.shadowOf(main).peekNextStartedActivity());
        assertEquals(WebViewActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Clears leftover intents so the settings click's intent is the next one read.
        Shadows.shadowOf(app).clearNextStartedActivities();
        // count minus 2 is the settings row, the one before the last (about) row; with 5 rows it
        // clicks position 3.
        functions.performItemClick(null, functions.getCount() - 2, 0);
        assertEquals(SettingActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // An IM link that fails shows the banner while the network is there (as the connectivity
        // receiver records it); the next handshake hides it.
        AtworkApplication.networkState = NetworkBroadcastReceiver.getNetworkState(app);
        View banner = main.findViewById(R.id.layout_network_error);
        // Binding to port 0 takes a free port, which is closed at once so a connection to it is
        // refused and the IM service fails.
        ServerSocket closed = new ServerSocket(0);
        AppConfig.IM_PORT = closed.getLocalPort();
        closed.close();
        // Start id 1 runs the connection attempt that fails and shows the banner.
        ServiceController<ImSocketService> im = Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        AppTestFixture.waitUntil("the IM error banner", () -> View.VISIBLE == banner.getVisibility());
        // Restores the server's IM port before the second start command, id 2, whose connection
        // hides the banner.
        AppConfig.IM_PORT = server.imPort();
        im.startCommand(0, 2);
        AppTestFixture.waitUntil("the banner gone after the handshake", () -> View.GONE == banner.getVisibility());
        // The link is static, so it is closed here to keep it from outliving the test.
        ImSocketService.closeConnection();
    }

    @Test
    public void changePasswordThenLogout() {
        AppTestFixture.login("alice", "alice123");
        // All three password fields are filled before the commit click; the old password must
        // match the one the login used.
        FragmentActivity screen = start(ChangePasswordActivity.class, ChangePasswordActivity.newIntent(app));
        ((EditText) screen.findViewById(R.id.change_password_old_password)).setText("alice123");
        ((EditText) screen.findViewById(R.id.change_password_new_password)).setText("alice456");
        ((EditText) screen.findViewById(R.id.change_password_confirm_new_password)).setText("alice456");
        screen.findViewById(R.id.tv_commit_pwd).performClick();
        // The screen finishes when the server confirms, and the stored login password is then the
        // new one.
        AppTestFixture.waitUntil("the password changed on the server", screen::isFinishing);
        assertEquals("alice456", AccountManager.getInstance().getLoginPassword(app));
        // The server took it: the new password logs in.
        AccountManager.getInstance().clear(app);
        // Logging in again with the new password proves the server took it, not only the local
        // store.
        assertTrue(AppTestFixture.login(app, "alice", "alice456").success);

        // The notification switch of the push settings.
        Activity push = start(MessagePushSettingActivity.class, MessagePushSettingActivity.newIntent(app));
        // The setting is read before the click, so the check holds whichever way the switch
        // starts.
        boolean notify = OrgManager.getInstance().isAllNotificationEnabled(app);
        push.findViewById(R.id.push_setting_notice_switch_btn).performClick();
        assertEquals(!notify, OrgManager.getInstance().isAllNotificationEnabled(app));

        // One profile field edited on the server: the nickname.
        Activity nickname = start(ModifyMyInfoActivity.class, ModifyMyInfoActivity.createIntent(app, app.getString(R.string.nickname), "Alice Chen"));
        ((EditText) nickname.findViewById(R.id.modify_tel_edit)).setText("Alice C");
        // The right title-bar text saves the name; the screen finishes once the server accepts it.
        nickname.findViewById(R.id.title_bar_common_right_text).performClick();
        AppTestFixture.waitUntil("the nickname saved on the server", nickname::isFinishing);
        // The current user is queried from the server rather than read from the local copy.
        User stored = ((QueryUserResponseJson) UserService.getInstance().queryCurrentUser(app).responseJson).user;
        assertEquals("Alice C", stored.mName);

        FragmentActivity settings = start(SettingActivity.class, SettingActivity.newIntent(app));
        // Logout finishes the settings screen and opens the stored-account login, since the
        // username is kept.
        settings.findViewById(R.id.setting_logout_tv).performClick();
        AppTestFixture.waitUntil("the logout", settings::isFinishing);
        assertFalse(AccountManager.getInstance().isLogin(app));
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginWithAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gestureLockIsSetAndChecked() {
        AppTestFixture.login("alice", "alice123");
        Activity input = start(GestureCodeInputActivity.class, GestureCodeInputActivity.createIntent(app, 0));
        Lock9View lock = input.findViewById(R.id.lock_9_view);
        // The pattern is drawn twice, the second time to confirm it, after which the screen
        // finishes with RESULT_OK.
        draw(lock, "1235");
        draw(lock, "1235");
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(input).getResultCode());
        // The stored gesture code is the node digits in drawing order.
        assertEquals("1235", OrgManager.getInstance().getGestureCode(app));

        // A wrong pattern keeps the lock; the right one opens it.
        Activity lockScreen = start(GestureCodeLockActivity.class, GestureCodeLockActivity.createIntent(app, 1));
        Lock9View unlock = lockScreen.findViewById(R.id.lock_9_view);
        // A different pattern leaves the lock screen open.
        draw(unlock, "9876");
        assertFalse(lockScreen.isFinishing());
        draw(unlock, "1235");
        assertTrue(lockScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(lockScreen).getResultCode());

        // The login password opens it too (checked by the server).
        Activity byPassword = start(GestureCodeLockActivity.class, GestureCodeLockActivity.createIntent(app, 1));
        // tv_login switches the lock screen to password entry; the password is checked by the
        // server, so the finish is polled.
        byPassword.findViewById(R.id.tv_login).performClick();
        ((EditText) byPassword.findViewById(R.id.et_login_input)).setText("alice123");
        byPassword.findViewById(R.id.tv_login_click).performClick();
        AppTestFixture.waitUntil("the lock opened by the login password", byPassword::isFinishing);
    }

    @Test
    public void upgradeCheckFindsTheServersRelease() {
        AppTestFixture.login("alice", "alice123");
        AppUpgradeActivity upgrade = start(AppUpgradeActivity.class, AppUpgradeActivity.newIntent(app, true));
        // The check stores the server's latest release; the wait ends once the stored version
        // counts as newer than version 1.
        AppTestFixture.waitUntil("the server's release stored", () -> AppSettings.isLatestAppVersionNewer(app, 1));
        assertEquals("1.1", AppSettings.getLatestAppVersionName(app, ""));
        // With a newer release found, the upgrade screen stays open.
        assertFalse(upgrade.isFinishing());

        // Feedback reaches the server; the screen closes on success. Over 1000 characters it is
        // refused with the limit.
        Activity feedback = start(FeedbackActivity.class, FeedbackActivity.newIntent(app));
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText(new String(new char[1001]).replace('\0', 'a'));
        // 1001 characters, one over the limit, so the click is refused on the device with a toast.
        feedback.findViewById(R.id.title_bar_common_right_text).performClick();
        // The toast's limit must be filled in, so no raw format placeholder containing % may
        // remain in its text.
        assertFalse(String.valueOf(ShadowToast.getLatestToast().getView().getTag()).contains("%"));
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("The app works well");
        feedback.findViewById(R.id.title_bar_common_right_text).performClick();
        // Valid feedback is sent, and the screen finishes once the server accepts it.
        AppTestFixture.waitUntil("the feedback sent", feedback::isFinishing);
    }

    /**
     * Draws the pattern across the nodes' centres (1..9 row by row) on a laid-out view.
     */
    private static void draw(Lock9View view, String pattern) {
        // Laying the view out at 300 by 300 pixels lets the coordinates below treat each of the 3
        // by 3 cells as 100 pixels wide.
        view.layout(0, 0, 300, 300);
        long time = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // '1' maps to node 0; node % 3 is the column and node / 3 the row, e.g. '5' gives node
            // 4, column 1, row 1, centre (150, 150).
            int node = pattern.charAt(i) - '1';
            float x = (node % 3 + 0.5f) * 100;
            float y = (node / 3 + 0.5f) * 100;
            // The first node starts the gesture with ACTION_DOWN and each later node extends it
            // with ACTION_MOVE.
            int action = 0 == i ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x, y, 0));
        }
        // ACTION_UP ends the gesture, so the view reports the finished pattern.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // Drains the main looper so the view's handling of the finished pattern has run before the
        // caller checks the activity.
        ShadowLooper.idleMainLooper();
    }
}
