/*
 * Robolectric tests that open WebViewActivity and call its Cordova plugins the way a page would.
 * Each call goes to the bridge object the web view registers under CordovaWebViewImpl.BRIDGE_NAME.
 * Its answer is read back from the last script the shadow web view evaluated. setUp starts a
 * StubServer and logs in before each test, and tearDown stops the server, so every test begins
 * with a fresh server and session. The tests cover the title bar, toolbar and back handling, the
 * answers of several plugins and their refusals, and the launch of the file picker.
 */
package com.selnotro.atwork.modules.app;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkPlusWebView;
import com.selnotro.atwork.cordova.plugin.PayPlugin;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.component.WebTitleBarRightButtonView;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.testing.AppTestFixture;

import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web container with a page of the stand-in server, and the Cordova plugins answering the
 * page's exec calls through the JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    /**
     * Created in setUp and stopped in tearDown; the tests reach it only through the AppConfig URLs
     * they load.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestFixture.startServer();
        // The application context that WebViewActivity.createIntent needs.
        app = RuntimeEnvironment.getApplication();
        // Runs after startServer, because the login goes to that server; the UserAuth and Org
        // answers below come from this session.
        AppTestFixture.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebViewActivity open(WebViewControlAction action) {
        // setup() runs create, start and resume; the looper is then drained so that work posted
        // during startup has run before the caller asserts.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.createIntent(app, action)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * A page's cordova.exec(success, fail, service, action, args) as the bridge gets it; the
     * answer is the callbackFromNative script run in the page.
     */
    private static String exec(WebViewActivity activity, String service, String action, String args) {
        // Works on any open WebViewActivity; the bridge is taken from the shadow of its web view.
        WorkPlusWebView webView = activity.getWebView();
        final ShadowWebView shadow = shadowOf(webView);
        CordovaWebViewImpl.ExposedJsApi bridge = (CordovaWebViewImpl.ExposedJsApi) shadow.getJavascriptInterface(CordovaWebViewImpl.BRIDGE_NAME);
        // nanoTime keeps the id unique, so a script left over from an earlier call cannot match;
        // e.g. "Org" + "getCurrentOrgCode" + "812345678".
        final String callbackId = service + action + System.nanoTime();
        bridge.exec(service, action, callbackId, args);
        // Plugins may answer later on the looper, so this waits until the last evaluated script
        // names this call's id; only the last script is checked.
        AppTestFixture.idleUntil(() -> null != shadow.getLastEvaluatedJavascript() && shadow.getLastEvaluatedJavascript().contains(callbackId));
        String js = shadow.getLastEvaluatedJavascript();
        // Fails with the script actually seen if the wait ended without the id in it.
        assertTrue("no answer to " + service + "." + action + ": " + js, js.contains(callbackId));
        return js;
    }

    private static boolean ok(String js) {
        // Matches ",true,<status>," in the callback script, where true is the success flag; with
        // Cordova's Status enum, NO_RESULT comes before OK, so the fragment is ",true,1,".
        return js.contains("," + true + "," + PluginResult.Status.OK.ordinal() + ",");
    }

    @Test
    public void webContainerShowsPageTitleBarAndMenu() {
        // The web view must load this address unchanged, as the next assertion checks.
        String url = AppConfig.API_URL + "web/apps/app-leave";
        WebViewActivity activity = open(WebViewControlAction.newAction().setUrl(url).setTitle("Leave"));
        assertEquals(url, shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertEquals("Leave", ((TextView) activity.findViewById(R.id.web_title_text)).getText().toString());

        // The page's title bar buttons: one link button, one drop-down of two entries.
        WebTitleBarRightButtonView buttons = activity.findViewById(R.id.web_title_right_buttons);
        // One child before the call; after it the bar holds one view for each of the two groups in
        // the argument, so the count becomes 2.
        assertEquals(1, buttons.getChildCount());
        // One argument: an array of groups, the first holding a single url entry and the second
        // holding two js entries.
        String js = exec(activity, "WebView", "rightButtons",
                "[[[{\"title\":\"Help\",\"type\":\"url\",\"value\":\"" + AppConfig.API_URL + "web/schedule\"}],"
                        + "[{\"title\":\"A\",\"type\":\"js\",\"value\":\"a()\"},{\"title\":\"B\",\"type\":\"js\",\"value\":\"b()\"}]]]");
        assertTrue(ok(js));
        assertEquals(2, buttons.getChildCount());
        // The first view is the url entry, so clicking it loads that entry's value in the web
        // view.
        buttons.getChildAt(0).performClick();
        assertEquals(AppConfig.API_URL + "web/schedule", shadowOf(activity.getWebView()).getLastLoadedUrl());

        // The page fixes the title and hides the toolbar's menu.
        assertTrue(ok(exec(activity, "WebView", "title", "[{\"title\":\"My leave\"}]")));
        assertEquals("My leave", ((TextView) activity.findViewById(R.id.web_title_text)).getText().toString());
        // visible true with menuVisible false shows the toolbar and hides only its menu view.
        assertTrue(ok(exec(activity, "WebView", "toolbar", "[{\"visible\":true,\"menuVisible\":false}]")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.web_toolbar_menu).getVisibility());

        // Back goes through the page history, then leaves.
        ShadowWebView page = shadowOf(activity.getWebView());
        // Two history entries let the page go back, so the title bar's back button calls goBack
        // instead of closing the screen.
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(AppConfig.API_URL + "web/schedule");
        activity.findViewById(R.id.web_title_back).performClick();
        // Exactly one goBack, and the screen stays open.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The system back key, unlike the title bar button, finishes the activity here.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pluginsAnswerThePageCalls() throws Exception {
        WebViewActivity activity = open(WebViewControlAction.newAction().setUrl(AppConfig.API_URL + "web/portal"));

        // The expected values ("acme", u1001, alice) come from the logged-in session and the
        // server's data.
        String js = exec(activity, "Org", "getCurrentOrgCode", "[]");
        assertTrue(js, ok(js) && js.contains("\"orgCode\":\"acme\""));

        js = exec(activity, "Environment", "getScheduleUrl", "[]");
        // quote() writes the URL as a JSON string, escapes included, as it appears in the answer.
        assertTrue(js, ok(js) && js.contains(JSONObject.quote(AppConfig.SCHEDULE_URL)));

        js = exec(activity, "UserAuth", "getUserSession", "[]");
        assertTrue(js, ok(js) && js.contains("\"user_id\":\"u1001\"") && js.contains("\"org_code\":\"acme\""));

        js = exec(activity, "UserAuth", "getUserInfo", "[]");
        assertTrue(js, ok(js) && js.contains("\"login_name\":\"alice\""));

        // A ticket of the server that the light app pages accept.
        js = exec(activity, "UserAuth", "getUserTicket", "[]");
        assertTrue(js, ok(js));
        // Cuts the first JSON object out of the script, from after the "[" of the first "[{" to
        // the "}" of the last "}]"; e.g. ',[{"user_ticket":"t"}],' gives '{"user_ticket":"t"}'.
        String ticket = new JSONObject(js.substring(js.indexOf("[{") + 1, js.lastIndexOf("}]") + 1)).getString("user_ticket");
        assertTrue(ticket.length() > 0);

        js = exec(activity, "DeviceInfo", "getDeviceInfo", "[]");
        assertTrue(js, ok(js) && js.contains("\"platform\":\"Android\""));

        js = exec(activity, "Contact", "getUsers", "[{\"ids\":[\"u1002\"]}]");
        assertTrue(js, ok(js) && js.contains("\"user_id\":\"u1002\""));

        // The app store page adds an app to the user's list on the server.
        js = exec(activity, "AppStore", "installApp", "[{\"app_id\":\"app-expense\"}]");
        assertTrue(js, ok(js));

        // No WeChat on the device: the pay request is kept waiting for a payment that never comes.
        CordovaWebViewImpl.ExposedJsApi bridge = (CordovaWebViewImpl.ExposedJsApi) shadowOf(activity.getWebView()).getJavascriptInterface(CordovaWebViewImpl.BRIDGE_NAME);
        // Called on the bridge directly, because exec would wait for an answer that this call
        // never sends.
        bridge.exec("Pay", "wxPay", "Pay1", "[{\"app_id\":\"wx-test\",\"request_data\":{\"prepayId\":\"p1\"}}]");
        // PayPlugin holds the app id and the pending callback in static state, so the test reads
        // them there.
        assertEquals("wx-test", PayPlugin.getAppId());
        assertNotNull(PayPlugin.getPendingCallback());
        assertFalse(PayPlugin.getPendingCallback().isFinished());
        // Called because the state above is static and would otherwise stay for the tests that
        // follow.
        PayPlugin.release();

        // Unknown services and actions, and bad arguments, are refused.
        assertTrue(exec(activity, "Nope", "x", "[]").contains("," + PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION.ordinal() + ","));
        assertTrue(exec(activity, "Org", "nope", "[]").contains("," + PluginResult.Status.INVALID_ACTION.ordinal() + ","));
        // loadUrl with an empty object, so no url, gives success flag false with status ERROR.
        assertTrue(exec(activity, "WebView", "loadUrl", "[{}]").contains(",false," + PluginResult.Status.ERROR.ordinal() + ","));
    }

    @Test
    public void appStorePageIsToldThatAnEnforcedAppStays() {
        WebViewActivity activity = open(WebViewControlAction.newAction().setUrl(AppConfig.API_URL + "web/portal"));
        // The org enforces Leave Requests: the server refuses the removal and the page hears it.
        String js = exec(activity, "AppStore", "removeApp", "[{\"app_id\":\"app-leave\"}]");
        // The server's refusal reaches the page as an error callback: flag false, status ERROR.
        assertTrue(js, js.contains(",false," + PluginResult.Status.ERROR.ordinal() + ","));
    }

    @Test
    public void filePickerOpensForASizeLimitPerFileOnly() {
        WebViewActivity activity = open(WebViewControlAction.newAction().setUrl(AppConfig.API_URL + "web/portal"));
        // 1 MB a file, no limit on the total.
        CordovaWebViewImpl.ExposedJsApi bridge = (CordovaWebViewImpl.ExposedJsApi) shadowOf(activity.getWebView()).getJavascriptInterface(CordovaWebViewImpl.BRIDGE_NAME);
        // Only single_select_size is given, in bytes (1048576 = 1024 × 1024); the activity started
        // next shows that the picker still opens.
        bridge.exec("SelectFile", "chooseFiles", "Files1", "[{\"file_limit\":{\"single_select_size\":1048576}}]");
        assertEquals(FileSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
