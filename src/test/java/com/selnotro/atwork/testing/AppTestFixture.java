package com.selnotro.atwork.testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.login.listener.LoginCallback;
import com.selnotro.atwork.modules.login.service.LoginManager;
import com.selnotro.atwork.utils.ToastUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * The shared set-up of the job tests: the stand-in server in-process, the app pointed at it, a
 * seeded user logged in through the app's own login (LoginManager, as the login screens call it),
 * and the main screen.
 * <pre>
 *   server = AppTestFixture.startServer();            // in @Before
 *   AppTestFixture.login("alice", "alice123");        // token, user, domain settings, orgs stored
 *   Activity main = AppTestFixture.startMain().get(); // MainActivity with its tabs
 *   ...
 *   server.stop();                                    // in @After
 * </pre>
 * Seeded users: alice/alice123 (acme, admin), bob/bob123 (acme and globex), carol/carol123,
 * dave/dave123, erin/erin123 (initial password). See the README's "Stand-ins".
 */
public final class AppTestFixture {

    private static final long TIMEOUT_MS = 20000;

    private AppTestFixture() {
    }

    /**
     * Starts the stand-in server on free loopback ports and points the app's API and IM addresses
     * at it. The app's data that earlier tests left in static state is cleared first, as a logout does.
     */
    public static StubServer startServer() throws IOException {
        AtworkApplication.clearData();
        // a toast an earlier test left showing never times out (its hide task went with that
        // test's main looper), and ToastUtils would not show the same text again
        ReflectionHelpers.setStaticField(ToastUtils.class, "toastShowing", false);
        StubServer server = StubServer.start(0, 0);
        AppConfig.API_URL = server.baseUrl();
        AppConfig.IM_HOST = "127.0.0.1";
        AppConfig.IM_PORT = server.imPort();
        return server;
    }

    /**
     * Logs the user in with LoginManager and waits for the outcome; an AssertionError tells why a
     * login failed.
     */
    public static void login(String username, String password) {
        final Result result = login(RuntimeEnvironment.getApplication(), username, password);
        if (!result.success) {
            throw new AssertionError("login of " + username + " failed: " + result.errorCode + " " + result.errorMessage);
        }
    }

    /**
     * Runs the app's password login and waits for its callback (the main looper is run meanwhile).
     */
    public static Result login(Context context, String username, String password) {
        final Result result = new Result();
        // What the login screens prepare when they open (LoginFragment.prepareAppData).
        AppSettings.initEncryptMode(context);
        new LoginManager(context).login(username, password, "", "test", new LoginCallback() {
            @Override
            public void onLoginResult(String platform, boolean needResetToken) {
                result.success = true;
                result.needResetToken = needResetToken;
                result.done = true;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                result.errorCode = errorCode;
                result.errorMessage = errorMsg;
                result.done = true;
            }
        });
        waitFor(result);
        return result;
    }

    /** Stores the bytes on the server under the media id, as the logged-in user's upload does. */
    public static void uploadMedia(String mediaId, String fileName, byte[] bytes) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.API_URL + "medias?file_id=" + mediaId + "&type=file&access_token="
                + AccountManager.getInstance().getAccessToken(RuntimeEnvironment.getApplication())).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-File-Name", fileName);
        c.getOutputStream().write(bytes);
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Starts, resumes and shows the main screen of the logged-in user.
     */
    public static ActivityController<? extends Activity> startMain() {
        try {
            Class<? extends Activity> main = Class.forName("com.selnotro.atwork.modules.main.activity.MainActivity").asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, new Intent(RuntimeEnvironment.getApplication(), main)).setup();
            ShadowLooper.idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the main screen is not built", e);
        }
    }

    /**
     * The texts of a view and of all views inside it, each followed by "|".
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Runs the main looper until the condition holds or the time is up (background work posts
     * its results there).
     */
    public static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Like idleUntil, but the app's clock moves on with the wait (delayed posts fall due) and an
     * AssertionError saying what did not happen ends a wait that runs out.
     */
    public static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within " + TIMEOUT_MS + " ms: " + what);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted while waiting: " + what);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(final Result result) {
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return result.done;
            }
        });
        if (!result.done) {
            throw new AssertionError("no login outcome within " + TIMEOUT_MS + " ms");
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static final class Result {
        public volatile boolean done;
        public volatile boolean success;
        public volatile boolean needResetToken;
        public volatile int errorCode;
        public volatile String errorMessage;
    }
}
