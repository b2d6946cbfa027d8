/*
 * Run by hand instead of with the tests, it starts the stub server on loopback and points
 * AppConfig's API and IM addresses at it. The launch method then follows the app from its launcher
 * activity through each activity it starts. Each activity is built and set up in Robolectric, and
 * the main looper is run so its start requests are recorded. The next started intent is then taken
 * from the application's shadow. Finally, save draws the last activity's root view into a bitmap
 * and writes it as a PNG.
 */
package com.selnotro.atwork.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.selnotro.atwork.infrastructure.support.AppConfig;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command (not part of the test run): starts the stand-in server on
 * loopback and points the app at it, launches the manifest's launcher activity in Robolectric,
 * follows the activities it starts and saves the last screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Ports of 0 let free ports be chosen; baseUrl and imPort report the ones actually in use.
        StubServer server = StubServer.start(0, 0);
        AppConfig.API_URL = server.baseUrl();
        AppConfig.IM_HOST = "127.0.0.1";
        AppConfig.IM_PORT = server.imPort();
        System.out.println("START: stand-in server at " + server.baseUrl() + ", IM port " + server.imPort());
        // The finally block stops the server even when launch throws.
        try {
            launch();
        } finally {
            server.stop();
        }
    }

    private void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // With no launcher activity in the manifest there is nothing to show, so no screen is
        // saved.
        if (launchers.isEmpty()) {
            System.out.println("START: no launcher yet");
            return;
        }
        Intent intent = main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        Activity shown = null;
        // At most 8 activities are followed, so screens that keep starting others cannot loop
        // forever; the first hop always runs because intent starts non-null, so shown is set
        // before save.
        for (int hop = 0; intent != null && hop < 8; hop++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Runs work the new activity posted, so any activity it starts is recorded before the
            // next intent is taken.
            ShadowLooper.idleMainLooper();
            shown = controller.get();
            System.out.println("START: showing " + type.getName());
            // This is null once no further activity was started, which ends the loop.
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        save(shown.getWindow().getDecorView().getRootView(), new File("target/start-screen.png"));
    }

    private static void save(View view, File file) throws Exception {
        // A bitmap needs a width and height of at least 1, so a view still measured at 0x0 yields
        // a 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: screen saved to " + file.getPath());
    }
}
