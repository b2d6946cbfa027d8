/*
 * Exercises the password login and the features that depend on a logged-in account, against a stub
 * server started fresh before each test. AppTestFixture.login returns a Result with a success
 * flag, error code, error message and reset-token flag, and AccountManager, OrgManager and
 * DomainSettingsManager are read afterwards to see what the login stored. Other tests log in first
 * and then drive the login, stored-account, agreement and start-ad activities through Robolectric,
 * polling with waitUntil for server round trips. The start-ad checks create the media files on
 * disk themselves, because AdManager offers only ads whose media file exists. The notice checks
 * call UnreadNoticeCache directly, with no server involved.
 */
package com.selnotro.atwork.modules.shell;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.agreement.AgreementApi;
import com.selnotro.atwork.api.sdk.agreement.responseJson.AgreementStatusResponse;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.helper.IesManager;
import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;
import com.selnotro.atwork.infrastructure.model.domain.SwitchMode;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AdvertisementSettings;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.modules.ad.activity.StartAdActivity;
import com.selnotro.atwork.modules.ad.manager.AdManager;
import com.selnotro.atwork.modules.advertisement.component.AdvertiseMoviePlayerView;
import com.selnotro.atwork.modules.ad.model.AdConfig;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.common.notice.NoticeRequest;
import com.selnotro.atwork.modules.common.notice.NoticeRequestFactory;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.testing.AppTestFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The password login against the stand-in server (what it stores, the server's refusal, the
 * initial password), IES without a licence, the rules of the start-page ads (a video ad plays)
 * and notices, and the user agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellLoginTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordLoginStoresUserSettingsAndOrg() {
        // The wrong password is tried first, so the isLogin check that follows proves a refused
        // login stores nothing.
        AppTestFixture.Result wrong = AppTestFixture.login(app, "alice", "nope");
        assertFalse(wrong.success);
        assertEquals(201001, wrong.errorCode);
        assertEquals("Wrong username or password", wrong.errorMessage);
        assertFalse(AccountManager.getInstance().isLogin(app));

        // The capitalised username still logs in, and the username assertion below shows it is
        // stored in lower case.
        AppTestFixture.Result ok = AppTestFixture.login(app, "Alice", "alice123");
        assertTrue(ok.success);
        assertFalse(ok.needResetToken);
        assertTrue(AccountManager.getInstance().isLogin(app));
        assertEquals("u1001", AccountManager.getInstance().getLoginUserId(app));
        assertEquals("alice", AccountManager.getInstance().getLoginUsername(app));
        assertEquals("acme", OrgManager.getInstance().getCurrentOrgCode(app));
        // The domain settings came with the login (screen lock ENABLED in the seed).
        assertEquals(SwitchMode.ENABLED, DomainSettingsManager.getInstance().getGestureLockMode());

        // A user with an initial password must change it first.
        AccountManager.getInstance().clear(app);
        // clear logs the first account out, so this login starts from an empty account and its
        // result is judged alone.
        assertTrue(AppTestFixture.login(app, "erin", "erin123").needResetToken);
    }

    @Test
    public void wrongPasswordsInARowBringTheCaptcha() {
        // Three refusals in a row; each must still carry the plain wrong-password code before the
        // login screen is tried.
        for (int i = 0; i < 3; i++) {
            assertEquals(201001, AppTestFixture.login(app, "alice", "nope").errorCode);
        }
        // Now the server wants the captcha (201009): the login screen shows its row.
        Activity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newAccountSwitchIntent(app, false)).setup().get();
        // The captcha row starts hidden; it only appears once the screen's own login attempt gets
        // the server's captcha demand.
        View captcha = login.findViewById(R.id.secure_code_layout);
        assertNotEquals(View.VISIBLE, captcha.getVisibility());
        ((EditText) login.findViewById(R.id.et_login_username_EditText)).setText("alice");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("alice123");
        login.findViewById(R.id.login_login_button).performClick();
        // The login request completes asynchronously, so the row is polled; even with the right
        // password the user stays logged out because no captcha was entered.
        AppTestFixture.waitUntil("the captcha row shown", () -> View.VISIBLE == captcha.getVisibility());
        assertFalse(AccountManager.getInstance().isLogin(app));
    }

    @Test
    public void storedAccountLogsInAgainOrSwitches() {
        // One login stores the account; clear then logs out but keeps what the stored-account
        // screen needs, so only the password is entered below.
        AppTestFixture.login("alice", "alice123");
        // A logout keeps the username: the stored account's screen asks for the password only.
        AccountManager.getInstance().clear(app);
        Activity stored = Robolectric.buildActivity(LoginWithAccountActivity.class, LoginWithAccountActivity.newIntent(app)).setup().get();
        ((EditText) stored.findViewById(R.id.et_password_input)).setText("alice123");
        stored.findViewById(R.id.login_button).performClick();
        // The screen finishes only after the server accepts the password, so finishing marks a
        // completed login.
        AppTestFixture.waitUntil("the stored account logged in", stored::isFinishing);
        assertTrue(AccountManager.getInstance().isLogin(app));
        assertEquals("u1001", AccountManager.getInstance().getLoginUserId(app));

        // "Switch account": the full login screen.
        Activity again = Robolectric.buildActivity(LoginWithAccountActivity.class, LoginWithAccountActivity.newIntent(app)).setup().get();
        again.findViewById(R.id.switch_account).performClick();
        // The switch click starts the full login screen, read from the intents the activity
        // started.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void iesWithoutLicenceFallsBackToPassword() {
        // Initialisation succeeds, but without a licence the login request returns something other
        // than RESULT_OK and no IES account is recorded, which leaves the password login as the
        // way in.
        assertTrue(IesManager.getInstance().initIes(app));
        assertNotEquals(IesManager.RESULT_OK, IesManager.getInstance().requestIesLogin(app));
        assertNull(IesManager.getInstance().getIesAccount(app));
    }

    @Test
    public void startAdsNeedTheirMediaAndNotices() throws Exception {
        AppTestFixture.login("alice", "alice123");
        // Two start-page ads of the org; only the one whose media is on the device is shown.
        AdvertisementConfig ready = ad("ad-ready", "m-ready");
        // Both configs never expire; the ad without media is saved first, so getAdConfig must
        // filter the list rather than take its first entry.
        AdvertisementConfig missing = ad("ad-missing", "m-missing");
        AdvertisementSettings.getInstance().saveAdvertisementConfigs(app, AdManager.TYPE_START_PAGE, Arrays.asList(missing, ready));
        // Before any media file exists, no start ad counts.
        assertFalse(AdManager.getInstance().hasStartAds(app));
        String domain = AccountManager.getInstance().getLoginUserDomainId(app);
        // An empty file named by the media id under the reserve path is enough for that ad to
        // count as ready.
        assertTrue(new File(FilePaths.getInstance().getAdvertisementReservePath(domain, AdManager.TYPE_START_PAGE) + "m-ready").createNewFile());
        AdConfig config = AdManager.getInstance().getAdConfig(app, domain);
        // Only the ad whose file exists survives, and its path is its media id.
        assertEquals(1, config.adSettings.ads.size());
        assertEquals("m-ready", config.adSettings.ads.get(0).path);
        // The pages show the media file under the ad's path.
        assertTrue(new File(AdManager.getAdDomain(domain) + config.adSettings.ads.get(0).path).exists());

        // A notice counts in a session only once the session marks the app unread.
        NoticeRequest request = NoticeRequestFactory.createNoticeRequest("http://notice", "tab-app", "app-1");
        LightNoticeJson notice = new LightNoticeJson();
        notice.message = "3";
        // isNoticeChanged is true for an app with no cached notice and false once updateNotice has
        // stored the same one.
        assertTrue(UnreadNoticeCache.getInstance().isNoticeChanged("app-1", notice));
        UnreadNoticeCache.getInstance().updateNotice(request, notice);
        assertFalse(UnreadNoticeCache.getInstance().isNoticeChanged("app-1", notice));
        // The notice is filed under the request's tab session; another session sees nothing for
        // the same app.
        assertEquals("3", UnreadNoticeCache.getInstance().getNoticeForSession("tab-app", "app-1").message);
        assertNull(UnreadNoticeCache.getInstance().getNoticeForSession("tab-other", "app-1"));
        assertTrue(UnreadNoticeCache.getInstance().hasUnread("tab-app"));
        // removeFromAll drops the app's notice from every session, which clears the tab's unread
        // state.
        UnreadNoticeCache.getInstance().removeFromAll("app-1");
        assertFalse(UnreadNoticeCache.getInstance().hasUnread("tab-app"));
    }

    @Test
    public void videoAdPlaysOnTheStartPageThenTheStartGoesOn() throws Exception {
        AppTestFixture.login("alice", "alice123");
        // The org's one playable ad (ending today) is a video on the device.
        AdvertisementConfig video = ad("ad-video", "m-video");
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        // Setting the hour and minute to 23:59 keeps the current seconds, so the ad is still valid
        // now and ends today.
        video.mEndTime = endOfDay.getTimeInMillis();
        AdvertisementSettings.getInstance().saveAdvertisementConfigs(app, AdManager.TYPE_START_PAGE, Arrays.asList(video));
        String path = AdManager.getAdDomain(AccountManager.getInstance().getLoginUserDomainId(app)) + "m-video";
        // A few bytes are written only so the media file exists; playback does not read them,
        // because the shadow player takes its media info from the registration below.
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // Registers a duration of 3000 ms and no preparation delay for this path, so playback can
        // complete once the looper has advanced far enough.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));

        Activity start = Robolectric.buildActivity(StartAdActivity.class).setup().get();
        AdvertiseMoviePlayerView player = start.findViewById(R.id.ad_movie_player);
        // The player view is visible because the one saved ad has its media on the device.
        assertEquals(View.VISIBLE, player.getVisibility());
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is told the surface exists, as a device would report it.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(player).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(player.getHolder());
        }
        // The platform reports the prepared player; it plays to its end.
        Field field = AdvertiseMoviePlayerView.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        Shadows.shadowOf((MediaPlayer) field.get(player)).invokePreparedListener();
        // Advancing the main looper 3 seconds runs playback through the registered 3000 ms
        // duration to its completion.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The start goes on as after skip (the first start after installing: to the login).
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementIsConfirmedOnceForTheEmployee() {
        AppTestFixture.login("alice", "alice123");
        // The agreement screen is opened after login; ticking the box and then clicking the title
        // bar's right text submits the confirmation.
        Activity agreement = Robolectric.buildActivity(LoginSignAgreementActivity.class, LoginSignAgreementActivity.newIntent(app)).setup().get();
        ((CheckBox) agreement.findViewById(R.id.cb_select)).setChecked(true);
        agreement.findViewById(R.id.title_bar_common_right_text).performClick();
        // The screen finishes only once the server has recorded the confirmation.
        AppTestFixture.waitUntil("the agreement confirmed", agreement::isFinishing);
        // The server keeps it for alice's employee in acme: the status check asks no more.
        assertTrue(((AgreementStatusResponse) AgreementApi.getAgreementStatus(app).responseJson).result.agreementConfirmed);
    }

    /**
     * Builds a minimal start-page ad whose end time is Long.MAX_VALUE, so it never expires unless
     * a test overwrites mEndTime.
     */
    private static AdvertisementConfig ad(String id, String media) {
        AdvertisementConfig config = new AdvertisementConfig();
        config.mId = id;
        config.mMediaId = media;
        config.mEndTime = Long.MAX_VALUE;
        return config;
    }
}
