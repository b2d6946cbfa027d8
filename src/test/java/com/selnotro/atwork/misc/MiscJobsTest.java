/*
 * Runs Robolectric tests of app jobs that need no login, each against a StubServer started in
 * setUp whose base URL replaces AppConfig.API_URL. tearDown stops the server and nulls the static
 * organization-settings map and domain settings that some tests fill, so the next test starts from
 * null. Asynchronous work is driven by idling the shadow main looper: once, for a set time, or in
 * the polling loop of translate. The helpers build org theme settings, a recording theme callback
 * and a simulated GPS fix. giveDeviceLocation is package-visible because MiscLoggedInJobsTest
 * reuses it.
 */
package com.selnotro.atwork.misc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.xml.event.type.EventType;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.PayPlugin;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.WatermarkSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.ThemeSettings;
import com.selnotro.atwork.infrastructure.model.translate.TranslateSdk;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;
import com.selnotro.theme.callback.ThemeLoadCallback;
import com.selnotro.theme.view.ThemeColors;
import com.selnotro.theme.view.ThemeManager;
import com.selnotro.translate.TranslateManager;
import com.selnotro.watermark.util.WatermarkRenderer;
import com.velbevan.cache.BitmapCache;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velbevan.workplus.amap.AmapLocationManager;
import com.velbevan.workplus.cedarhd.wxapi.WXPayEntryActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLStreamConstants;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The misc jobs that need no login: translation (both backends), themes, the watermark, the
 * location the punch-in reports, WeChat's pay callback, the chat image cache and the XML event
 * names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscJobsTest {

    /**
     * The Robolectric application, used as the Context for views, managers and settings calls.
     */
    private Application app;
    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server instance.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0, 0);
        // Set before any test body runs, so requests built from the static AppConfig.API_URL reach
        // this test's server.
        AppConfig.API_URL = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        // These two statics are filled by setOrgTheme and the watermark test; nulling them keeps
        // one test's organization or domain settings from leaking into the next.
        OrganizationSettingsCache.getInstance().settingsMap = null;
        BaseApplication.domainSettings = null;
    }

    @Test
    public void translatesThroughTheSettingsFileProviders() {
        // The settings file names Google with the stand-in server's key and path.
        assertEquals(TranslateSdk.GOOGLE, AppConfig.translateConfig.getTranslateSdk());
        // With the configured key the server's translation comes back through the callback that
        // translate() waits for.
        assertEquals("hello，tomorrow meeting", translate("你好，明天会议"));

        // A key the service refuses gives no translation.
        TranslateManager.getInstance().getTranslator().init(app, "not-the-key");
        // The translator is re-initialized with another key. Because translate() asserts that its
        // callback ran, the null here shows that a refused request still answers, with null,
        // rather than never calling back.
        assertNull(translate("你好"));

        // Youdao translates too (its stand-in asks the same server); a refused key gives none.
        TranslateManager.getInstance().setTranslateProvider(TranslateSdk.YOUDAO);
        // Switching provider replaces the translator, so it has to be initialized again with the
        // configured key before it is used.
        TranslateManager.getInstance().getTranslator().init(app, AppConfig.translateConfig.getKey());
        assertEquals("hello，tomorrow meeting", translate("你好，明天会议"));
        TranslateManager.getInstance().getTranslator().init(app, "youdao-key");
        assertNull(translate("你好"));
        // TranslateManager is process-wide and tearDown does not reset it, so Google and the
        // configured key are put back for the tests that follow.
        TranslateManager.getInstance().setTranslateProvider(TranslateSdk.GOOGLE);
        TranslateManager.getInstance().getTranslator().init(app, AppConfig.translateConfig.getKey());
    }

    @Test
    public void orgThemeColoursTaggedViews() {
        ThemeManager themes = ThemeManager.getInstance();
        // The singleton starts on the default theme; its main colour is kept to compare against
        // after the fallback below.
        assertEquals("default", themes.getCurrentTheme().mTheme);
        int defaultMain = ThemeColors.getMainColor();

        // The org's theme comes from the cache entry for "acme", which is filled before
        // changeOrgTheme is called.
        setOrgTheme("acme", "green");
        // outcome[0] records onSuccess and outcome[1] records onFailure; callback() resets both,
        // so the array can be reused for the second change.
        final boolean[] outcome = new boolean[2];
        themes.changeOrgTheme("acme", callback(outcome));
        // Asserted right after the call, so the load is expected to report before changeOrgTheme
        // returns.
        assertTrue("loaded", outcome[0]);
        assertEquals(Color.parseColor("#2E7D32"), ThemeColors.getMainColor());

        LinearLayout root = new LinearLayout(app);
        FrameLayout bar = new FrameLayout(app);
        // Tag c1 marks a view whose background takes the main colour and c4 one whose text does,
        // as the two assertions after applyThemeToViews check.
        bar.setTag("c1");
        TextView title = new TextView(app);
        title.setTag("c4");
        bar.addView(title);
        root.addView(bar);
        // applyThemeToViews reaches nested children: title sits inside bar and is still coloured.
        themes.applyThemeToViews(root);
        assertEquals(Color.parseColor("#2E7D32"), ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Color.parseColor("#2E7D32"), title.getCurrentTextColor());
        // a screen's own layout: its accent text takes the org's main colour
        TextView status = (TextView) ContactHeadView.create(app, R.mipmap.icon_org, "Acme").findViewById(R.id.btn_status);
        assertEquals(Color.parseColor("#2E7D32"), status.getCurrentTextColor());

        // A theme the app does not ship falls back to the default one.
        setOrgTheme("acme", "no-such-theme");
        themes.changeOrgTheme("acme", callback(outcome));
        // callback() cleared both flags, so only this change's failure can have set outcome[1].
        assertTrue("failed", outcome[1]);
        assertEquals(defaultMain, ThemeColors.getMainColor());
        assertEquals("default", themes.getCurrentTheme().mTheme);
    }

    @Test
    public void themeTintColoursTheWholeIcon() {
        // A 4x4 opaque red bitmap; for the check on pixel (3, 3) to pass, the tint has to replace
        // the red with exact blue rather than blend with it.
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // The result is cast back to BitmapDrawable and keeps the icon's 4 px width.
        Bitmap tinted = ((BitmapDrawable) ThemeManager.getInstance().tintBitmapDrawable(new BitmapDrawable(app.getResources(), icon), Color.BLUE)).getBitmap();
        assertEquals(4, tinted.getWidth());
        assertEquals(Color.BLUE, tinted.getPixel(3, 3));
    }

    @Test
    public void aToastAfterALongOneShowsForItsOwnTime() {
        ToastUtils.showLongToast("Saved");
        // 2.5 s into the long toast, which is still showing.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // The short toast is shown while the long one is still on screen.
        ToastUtils.showToast("Sent");
        // the long toast's hide time (3.5 s) passes, the short one's (2 s) not yet
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Trace: long toast at 0 ms, short at 2500 ms, now 4000 ms. The long one's end at 3500 ms
        // has passed, and the short one's end at 4500 ms has not. "Sent" is therefore the latest
        // toast and is not cancelled, so the short toast's hide is timed from its own show.
        Toast shown = ShadowToast.getLatestToast();
        // ToastUtils shows a custom view, so the text is read from its toast_desc view.
        assertEquals("Sent", ((TextView) shown.getView().findViewById(R.id.toast_desc)).getText().toString());
        assertFalse(shadowOf(shown).isCancelled());
    }

    @Test
    public void watermarkTilesTheUsersNameOverAView() {
        // Saves a logged-in user first, so drawWatermark has a user whose name it can draw.
        AccountManager.getInstance().saveLoginUser(app, "u1001", "atwork", "alice", "alice", "Alice Chen", "");
        View view = new View(app);
        WatermarkRenderer.drawWatermark(app, view, Color.WHITE, Color.BLACK);

        BitmapDrawable background = (BitmapDrawable) view.getBackground();
        // The watermark is a small bitmap repeated across the view as a tiled background, not one
        // full-size image.
        assertEquals(Shader.TileMode.REPEAT, background.getTileModeX());
        Bitmap tile = background.getBitmap();
        // Counts pixels whose red channel is below 128. More than 20 such dark pixels means text
        // was rendered, which needs GraphicsMode NATIVE to draw real pixels.
        int dark = 0;
        for (int x = 0; x < tile.getWidth(); x++) {
            for (int y = 0; y < tile.getHeight(); y++) {
                if (Color.red(tile.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        assertTrue("the text is drawn on the tile", dark > 20);

        // Whether a chat record carries the watermark follows the domain's settings.
        DomainSettings domain = new DomainSettings();
        domain.watermarkSettings = new WatermarkSettings();
        // User chats are set to "SHOW" and discussions to another value; the assertions expect
        // only the user session type to get the watermark.
        domain.watermarkSettings.userWatermark = "SHOW";
        domain.watermarkSettings.discussionWatermark = "hidden";
        BaseApplication.domainSettings = domain;
        assertTrue(WatermarkHelper.isWatermarkEnabled("u1001", SessionType.User));
        assertFalse(WatermarkHelper.isWatermarkEnabled("u1001", SessionType.Discussion));
        // An empty user id gives no watermark, even though user chats are enabled.
        assertFalse(WatermarkHelper.isWatermarkEnabled("", SessionType.User));
    }

    @Test
    public void locationComesFromTheDevice() {
        AmapLocationManager amap = AmapLocationManager.getInstance();
        // Without a location permission nothing is reported.
        amap.startLocation(app);
        ShadowLooper.idleMainLooper();
        assertFalse(amap.hasLocation());
        assertEquals(12, amap.mErrorCode);
        // Stopping between the two runs lets the second startLocation start afresh once the
        // permission is granted.
        amap.stopLocation(app);
        ShadowLooper.idleMainLooper();

        giveDeviceLocation(app, 31.23, 121.47);
        amap.startLocation(app);
        ShadowLooper.idleMainLooper();
        assertTrue(amap.hasLocation());
        // The coordinates arrive unchanged from the simulated Location, to within 1e-9.
        assertEquals(31.23, amap.latitude, 1e-9);
        assertEquals(121.47, amap.longitude, 1e-9);
        amap.stopLocation(app);
        ShadowLooper.idleMainLooper();
        // stopLocation drops the kept position, so hasLocation is false again.
        assertFalse(amap.hasLocation());
    }

    @Test
    public void chatImageCacheKeepsDecodedThumbnails() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is encoded to PNG bytes, so loadBitmap has to decode them into a 40x30 bitmap.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        BitmapCache cache = BitmapCache.getInstance();
        // The decoded bitmap is stored under the first id plus "-thumbnail", which is the key
        // looked up below.
        Bitmap loaded = cache.loadBitmap(app, "delivery-1", "media-1", false, png.toByteArray());
        assertNotNull(loaded);
        assertEquals(40, loaded.getWidth());
        // assertSame shows the cache hands back the very instance that loadBitmap returned.
        assertSame(loaded, cache.getBitmap("delivery-1-thumbnail"));

        // A recycled bitmap is dropped, so it is loaded again.
        loaded.recycle();
        // getBitmap treats a recycled entry as missing and returns null for it.
        assertNull(cache.getBitmap("delivery-1-thumbnail"));
    }

    @Test
    public void weChatPayResultGoesBackToThePage() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PayPlugin plugin = new PayPlugin();
        // Initialized around a real activity with a null web view, so execute can run outside any
        // Cordova page.
        plugin.privateInitialize("WXPay", new CordovaInterfaceImpl(page), null);
        final List<PluginResult> results = new ArrayList<>();
        // sendPluginResult is overridden to collect each result in a list, so the test can count
        // how often the page would be answered.
        CallbackContext callback = new CallbackContext("pay-1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
        // The arguments are a JSON array whose first object holds the app id and the request data;
        // execute keeps the app id statically, read back through getAppId.
        plugin.execute("wxPay", "[{\"app_id\":\"wx1234567890\",\"request_data\":{\"prepayId\":\"prepay-1\"}}]", callback);
        assertEquals("wx1234567890", PayPlugin.getAppId());

        // WeChat hands the result to the pay entry screen, which answers the page once.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // The entry activity has no reference to the plugin and reaches the page only through
        // PayPlugin's static pending callback. After it answers, that callback is cleared, so a
        // second response finds nothing to answer, and the activity finishes.
        entry.onResp(paid);
        assertEquals(1, results.size());
        // getStatus returns an int, so it is compared with the enum's ordinal; ERR_OK appears in
        // the message as errCode 0.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertTrue(results.get(0).getMessage().contains("\"errCode\":0"));
        assertNull(PayPlugin.getPendingCallback());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void xmlEventTypesHaveTheirNames() {
        // toString maps a StAX event constant to its name.
        assertEquals("START_ELEMENT", new EventType(XMLStreamConstants.START_ELEMENT).toString());
        // 0 is no StAX event constant and maps to NONE, while a negative code falls through to
        // UNKNOWN.
        assertEquals("NONE", EventType.getString(0));
        assertEquals("UNKNOWN", EventType.getString(-5));
        // Equality follows the event code: two CDATA instances are equal, and CDATA differs from
        // COMMENT.
        assertEquals(new EventType(XMLStreamConstants.CDATA), new EventType(XMLStreamConstants.CDATA));
        assertFalse(new EventType(XMLStreamConstants.CDATA).equals(new EventType(XMLStreamConstants.COMMENT)));
    }

    /**
     * Runs one translation and waits for its callback. The main looper is idled about every 10 ms
     * so posted callbacks run, for at most 10 s of wall-clock time. done[0] tells a null
     * translation apart from no answer at all. One-element arrays let the lambda write results,
     * since it can only capture effectively final locals.
     */
    private String translate(String text) {
        final String[] result = new String[1];
        final boolean[] done = new boolean[1];
        TranslateManager.getInstance().translate(app, text, translated -> {
            result[0] = translated;
            done[0] = true;
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("the translation ends", done[0]);
        return result[0];
    }

    /**
     * The device may be located and its GPS has a fix.
     */
    static void giveDeviceLocation(Application app, double latitude, double longitude) {
        // Grants the permission and enables GPS first; the fix is simulated last and carries the
        // current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Replaces the whole cached map with one entry for orgCode, so other orgs' settings are gone
     * until tearDown nulls it; the theme type is set to SYSTEM alongside the name.
     */
    private static void setOrgTheme(String orgCode, String theme) {
        OrganizationSettings settings = new OrganizationSettings();
        settings.themeSettings = new ThemeSettings();
        settings.themeSettings.mTheme = theme;
        settings.themeSettings.mType = "SYSTEM";
        Map<String, OrganizationSettings> map = new HashMap<>();
        map.put(orgCode, settings);
        OrganizationSettingsCache.getInstance().settingsMap = map;
    }

    /**
     * Resets both flags before returning a fresh callback, so reusing one array across two theme
     * changes reflects only the latest; onStart is ignored.
     */
    private static ThemeLoadCallback callback(final boolean[] outcome) {
        outcome[0] = false;
        outcome[1] = false;
        return new ThemeLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                outcome[0] = true;
            }

            @Override
            public void onFailure() {
                outcome[1] = true;
            }
        };
    }
}
