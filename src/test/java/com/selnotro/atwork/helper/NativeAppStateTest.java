/*
 * Tests NativeAppDownloader, a singleton whose downloadTasks map holds one Task per app id.
 * updateAppState takes a package name and an installed flag and moves the status of the matching
 * task. updateProgress records progress and status. refreshView reads the app's task to set the
 * grid item's cover, status text and progress text. refreshView acts only when the status view's
 * tag equals the app id, so recycled grid items showing another app are skipped.
 */
package com.selnotro.atwork.helper;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.app.NativeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The app grid's native apps: a package installed or removed on the device moves the app's state,
 * and each state draws its own cover on the grid item.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAppStateTest {

    /**
     * Builds a minimal NativeApp holding just the id, the name ("App" plus the id) and the package
     * name that these tests need.
     */
    private static NativeApp app(String id, String pkg) {
        NativeApp app = new NativeApp();
        app.appId = id;
        app.mAppName = "App" + id;
        app.mPackageName = pkg;
        return app;
    }

    @Test
    public void packageEventsMoveStateAndGridShowsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NativeAppDownloader downloader = NativeAppDownloader.getInstance();
        NativeApp mail = app("n1", "com.example.mail");
        NativeApp notes = app("n2", "com.example.notes");
        // Tasks are put into the map directly, so updateAppState has entries to match. A new Task
        // starts as STATUS_NOT_INSTALL, as n2 shows at 357.
        downloader.downloadTasks.put(mail.appId, new NativeAppDownloader.Task(context, mail));
        downloader.downloadTasks.put(notes.appId, new NativeAppDownloader.Task(context, notes));

        // the package name matches regardless of case, and only the app that has it changes
        downloader.updateAppState("COM.EXAMPLE.MAIL", true);
        assertEquals(NativeAppDownloader.DownloadStatus.STATUS_INSTALLED, downloader.downloadTasks.get("n1").status);
        assertEquals(NativeAppDownloader.DownloadStatus.STATUS_NOT_INSTALL, downloader.downloadTasks.get("n2").status);

        // removed: back to "not installed", or "downloaded" while its APK is still saved
        downloader.updateAppState("com.example.mail", false);
        assertEquals(NativeAppDownloader.DownloadStatus.STATUS_NOT_INSTALL, downloader.downloadTasks.get("n1").status);
        // getApkPath names where the downloader looks for a saved APK. An empty file created there
        // is enough to turn "removed" into STATUS_DOWNLOADED_NOT_INSTALL.
        File apk = new File(downloader.getApkPath(context, mail));
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        downloader.updateAppState("com.example.mail", false);
        assertEquals(NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL, downloader.downloadTasks.get("n1").status);

        RelativeLayout container = new RelativeLayout(context);
        RelativeLayout cover = new RelativeLayout(context);
        TextView status = new TextView(context);
        TextView progress = new TextView(context);
        status.setTag("n1");
        // The tag "n1" equals the mail app's id, so refreshView applies the
        // downloaded-but-not-installed state: cover shown, status "Install".
        downloader.refreshView(context, mail, container, cover, status, progress);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals("Install", status.getText().toString());

        // The progress of 42 is shown as "42%" once the view is refreshed with the downloading
        // status.
        downloader.updateProgress("n1", progress, 42, NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADING);
        downloader.refreshView(context, mail, container, cover, status, progress);
        assertEquals("Downloading", status.getText().toString());
        assertEquals("42%", progress.getText().toString());

        downloader.updateAppState("com.example.mail", true);
        downloader.refreshView(context, mail, container, cover, status, progress);
        // Once installed, the cover is hidden.
        assertEquals(View.GONE, cover.getVisibility());

        // a recycled item that now shows another app is left alone
        status.setTag("n2");
        cover.setVisibility(View.VISIBLE);
        downloader.refreshView(context, mail, container, cover, status, progress);
        assertEquals(View.VISIBLE, cover.getVisibility());
    }
}
