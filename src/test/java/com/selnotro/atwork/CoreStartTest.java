/*
 * Robolectric tests that start the real application, then check its startup configuration and the
 * login, domain and per-user state that the managers keep on the device. Each test gets the
 * Application from RuntimeEnvironment and calls the singleton managers directly, so a value one
 * step writes is read back in the next step through those same singletons.
 * AtworkApplication.clearData is the logout path the tests drive, and they check both what it
 * wipes and what survives it. The token-expiry test builds a real activity and idles the main
 * looper, so the broadcast and the dialog click are delivered before anything is asserted.
 */
package com.selnotro.atwork;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.SwitchMode;
import com.selnotro.atwork.infrastructure.model.domain.UserSettings;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.shared.CommonShareInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app starts with its settings file read, and the account, domain and per-user state it
 * keeps follow their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {

    @Test
    public void appStartsWithSettingsFromFile() {
        Application app = RuntimeEnvironment.getApplication();
        // The runner builds the application class named by the manifest; startup must also have
        // set BaseApplication.appContext to that same instance.
        assertTrue(app instanceof AtworkApplication);
        assertSame(app, BaseApplication.appContext);

        // Addresses come from assets/beeworks.json and point at the loopback.
        assertEquals("http://127.0.0.1:8080/", AppConfig.API_URL);
        assertEquals("127.0.0.1", AppConfig.IM_HOST);
        assertEquals(8081, AppConfig.IM_PORT);
        assertEquals("AtWork", AppHolder.getInstance().config.brand.name);
        // A known tab name resolves to a tab. An unknown one gives an empty group list rather than
        // null, which matters because isEmpty is called on the result directly.
        assertNotNull(AppHolder.getInstance().getTab(app, "portal"));
        assertEquals(1, AppHolder.getInstance().getNativeGroups(app, "workbench").size());
        assertTrue(AppHolder.getInstance().getNativeGroups(app, "no-such-tab").isEmpty());
        // Switches of the "features" block reach AppConfig.getInstance().
        assertTrue(AppConfig.getInstance().isFriendEnabled());
        // The expected 9 is tied to the configuration the app starts with, so it must change
        // together with that configuration.
        assertEquals(9, AppConfig.VOIP_MEMBER_COUNT_MAX);
    }

    @Test
    public void logoutKeepsTypedUsernameButEndsTheLogin() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager account = AccountManager.getInstance();
        assertFalse(account.isLogin(app));

        // The third argument is the typed login name, while the fifth is the display name read by
        // getLoginUserName.
        account.saveLoginUser(app, "u1", "d1", "ann", "ann", "Ann", "m1");
        // A user without a token is not logged in.
        assertFalse(account.isLogin(app));
        LoginToken token = new LoginToken();
        token.accessToken = "t1";
        account.saveLoginToken(app, token);
        // isLogin needs both a saved user and a token carrying an access token: the save at 71
        // alone left it false.
        assertTrue(account.isLogin(app));
        assertEquals("t1", account.getAccessToken(app));

        // A refreshed profile passes no login name and keeps the typed one.
        account.saveLoginUser(app, "u1", "d1", null, "ann", "Ann B", "m1");
        assertEquals("ann", account.getLoginUsername(app));
        assertEquals("Ann B", account.getLoginUserName(app));

        // An org is set first, so clearData runs against the same state a signed-in user would
        // leave.
        OrgManager.getInstance().setCurrentOrg(app, "org1");
        AtworkApplication.clearData();
        assertFalse(account.isLogin(app));
        // After clearData, the token and user id read back as empty strings, not null, while the
        // typed login name survives.
        assertEquals("", account.getAccessToken(app));
        assertEquals("", account.getLoginUserId(app));
        assertEquals("ann", account.getLoginUsername(app));
    }

    @Test
    public void domainDecidesWhichStepsMayBeSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        DomainSettingsManager manager = DomainSettingsManager.getInstance();
        // Without settings nothing is forced (another test's login may have left the cache).
        BaseApplication.domainSettings = null;
        // With no cached settings, the defaults apply: password change is DISABLED and email stays
        // enabled.
        assertEquals(SwitchMode.DISABLED, manager.getPasswordChangeMode());
        assertTrue(manager.isEmailEnabled());

        DomainSettings settings = new DomainSettings();
        settings.userSettings = new UserSettings();
        settings.userSettings.resetPassword = "FORCE";
        settings.userSettings.screenLock = "enabled";
        // saveDomainSettings both caches and persists the settings; the null-and-reread at 113
        // checks the persisted half.
        manager.saveDomainSettings(app, settings);
        // "FORCE" in upper case and "enabled" in lower case both map to modes. A forced password
        // change turns password skipping off. A screen lock that is only enabled, not forced, may
        // be skipped and does not count as a forced gesture lock.
        assertEquals(SwitchMode.FORCE, manager.getPasswordChangeMode());
        assertEquals(SwitchMode.DISABLED, manager.getPasswordSkipMode());
        assertEquals(SwitchMode.ENABLED, manager.getGestureSkipMode());
        assertFalse(OrgManager.getInstance().isForceGestureLock(app));

        // What was saved is what a fresh read finds.
        BaseApplication.domainSettings = null;
        assertEquals(SwitchMode.FORCE, manager.getPasswordChangeMode());
        AtworkApplication.clearData();
        // clearData also removes the persisted domain settings, so the next read falls back to
        // DISABLED.
        assertEquals(SwitchMode.DISABLED, manager.getPasswordChangeMode());
    }

    @Test
    public void userStateIsKeptPerUserAndPunchCodesDiffer() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().saveLoginUser(app, "u1", "d1", "ann", "ann", "Ann", "");
        OrgManager org = OrgManager.getInstance();
        // -1 is the flow step of a user with nothing saved.
        assertEquals(-1, org.getLoginFlowStep(app));
        org.setLoginFlowStep(app, 0);
        // Request codes are derived per org: start and end differ for one org, repeat unchanged on
        // a second call, and differ between org1 and org2.
        int start = org.getStartPunchRequestCode(app, "org1");
        int end = org.getEndPunchRequestCode(app, "org1");
        assertNotEquals(start, end);
        assertEquals(start, org.getStartPunchRequestCode(app, "org1"));
        assertNotEquals(start, org.getStartPunchRequestCode(app, "org2"));

        // Another user on the device starts from the defaults.
        AccountManager.getInstance().saveLoginUser(app, "u2", "d1", "bob", "bob", "Bob", "");
        // The flow step is stored per login user: u2 sees the default, and switching back to u1
        // finds the 0 saved for u1.
        assertEquals(-1, org.getLoginFlowStep(app));
        AccountManager.getInstance().saveLoginUser(app, "u1", "d1", "ann", "ann", "Ann", "");
        assertEquals(0, org.getLoginFlowStep(app));
    }

    @Test
    public void expiredSignInSignsOutFromAnyScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().saveLoginUser(app, "u1", "d1", "ann", "ann", "Ann", "");
        LoginToken token = new LoginToken();
        token.accessToken = "t1";
        AccountManager.getInstance().saveLoginToken(app, token);

        // setup() takes the activity up to resumed, which is the point where the test expects it
        // to be listening for the expiry broadcast.
        AtworkBaseActivity activity = Robolectric.buildActivity(AtworkBaseActivity.class).setup().get();
        // An API call answered 401: ErrorHandler broadcasts the expiry.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ErrorHandler.ACTION_TOKEN_EXPIRE));
        // Idling delivers the queued local broadcast and lets the dialog it triggers show.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The back key cannot close it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // tv_bright_color is the positive button of CommonAlertDialog (see ComponentRulesTest).
        // Clicking it, then idling, must both end the login and finish the screen.
        dialog.findViewById(R.id.tv_bright_color).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AccountManager.getInstance().isLogin(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginFoundOnFirstStartIsClearedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The check is one-shot: it answers true on the first call and false afterwards.
        assertTrue(CommonShareInfo.getInstance().needClearLoginInfo(app));
        assertFalse(CommonShareInfo.getInstance().needClearLoginInfo(app));
    }
}
