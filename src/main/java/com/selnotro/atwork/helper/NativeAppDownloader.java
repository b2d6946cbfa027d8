package com.selnotro.atwork.helper;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.model.DownloadType;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download and install state of the native (APK) apps of the app grid, keyed by app id. The grid
 * fills in what it finds on the device (installed, or its APK already downloaded), a tap starts the
 * download of the APK into the user's apk directory, and each item view draws its state from here.
 */
public class NativeAppDownloader {

    private static final NativeAppDownloader sInstance = new NativeAppDownloader();

    public enum DownloadStatus {
        STATUS_NOT_INSTALL,
        STATUS_DOWNLOADING,
        STATUS_DOWNLOADED_NOT_INSTALL,
        STATUS_INSTALLED
    }

    /**
     * The state of one native app. progress is the download percentage.
     */
    public static class Task {
        public Context mContext;
        public NativeApp mApp;
        public DownloadStatus status = DownloadStatus.STATUS_NOT_INSTALL;
        public long progress;

        public Task(Context context, NativeApp app) {
            mContext = context;
            mApp = app;
        }
    }

    /**
     * app id -> state
     */
    public final Map<String, Task> downloadTasks = new ConcurrentHashMap<>();

    private NativeAppDownloader() {
    }

    public static NativeAppDownloader getInstance() {
        return sInstance;
    }

    /**
     * Where the APK of the app is saved: "<app name>.apk" in the login user's apk directory, the
     * name the grid looks for before downloading again.
     */
    public String getApkPath(Context context, NativeApp app) {
        String dir = FilePaths.getInstance().getApkDirectory(AccountManager.getInstance().getLoginUserId(context));
        return dir + File.separator + app.mAppName + ".apk";
    }

    /**
     * Downloads the app's package (its media id is pkgId) under the app id. The callback hears the
     * progress and the result; the task becomes "downloaded" on success and "not installed" on
     * failure.
     */
    public void download(Context context, final NativeApp app, final Task task, final UploadManager.DownloadCallback callback) {
        downloadTasks.put(app.appId, task);
        UploadManager.addCallback(new UploadManager.DownloadCallback() {
            @Override
            public String getMsgId() {
                return app.appId;
            }

            @Override
            public void onSuccess() {
                UploadManager.removeCallback(this);
                task.status = DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg, boolean isServerError) {
                UploadManager.removeCallback(this);
                task.status = DownloadStatus.STATUS_NOT_INSTALL;
                callback.onFailure(statusCode, errorMsg, isServerError);
            }

            @Override
            public void onProgress(double progress) {
                task.progress = (long) progress;
                callback.onProgress(progress);
            }
        });
        new UploadManager(context).download(app.pkgId, app.appId, getApkPath(context, app), DownloadType.FILE);
    }

    /**
     * Shows the download percentage on the item whose progress view is tagged with this app
     * (refreshView tags it with the app id, so a recycled view of another app is left alone).
     */
    public void updateProgress(String appId, TextView progressView, long progress, DownloadStatus status) {
        Task task = downloadTasks.get(appId);
        if (task != null) {
            task.progress = progress;
            task.status = status;
        }
        if (progressView.getTag() != null && !appId.equals(progressView.getTag())) {
            return;
        }
        if (DownloadStatus.STATUS_DOWNLOADING == status) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setText(progress + "%");
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the app's state on its grid item: nothing over an installed app, otherwise a shaded
     * cover with "Download", the download percentage, or "Install".
     */
    public void refreshView(Context context, NativeApp app, RelativeLayout containerLayout, RelativeLayout nativeBackground,
                            TextView statusView, TextView progressView) {
        if (statusView.getTag() != null && !app.appId.equals(statusView.getTag())) {
            return;
        }
        progressView.setTag(app.appId);
        Task task = downloadTasks.get(app.appId);
        DownloadStatus status = task == null ? DownloadStatus.STATUS_NOT_INSTALL : task.status;
        containerLayout.setVisibility(View.VISIBLE);
        switch (status) {
            case STATUS_INSTALLED:
                nativeBackground.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;

            case STATUS_DOWNLOADING:
                nativeBackground.setVisibility(View.VISIBLE);
                statusView.setText(R.string.native_app_status_downloading);
                progressView.setVisibility(View.VISIBLE);
                progressView.setText(task.progress + "%");
                break;

            case STATUS_DOWNLOADED_NOT_INSTALL:
                nativeBackground.setVisibility(View.VISIBLE);
                statusView.setText(R.string.native_app_status_install);
                progressView.setVisibility(View.GONE);
                break;

            default:
                nativeBackground.setVisibility(View.VISIBLE);
                statusView.setText(R.string.native_app_status_download);
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A package was installed or removed on the device: the app with this package name becomes
     * "installed", or "downloaded" when its APK is still there, else "not installed".
     */
    public void updateAppState(String packageName, boolean installed) {
        for (Task task : downloadTasks.values()) {
            if (task.mApp == null || !packageName.equalsIgnoreCase(task.mApp.mPackageName)) {
                continue;
            }
            if (installed) {
                task.status = DownloadStatus.STATUS_INSTALLED;
            } else if (task.mContext != null && new File(getApkPath(task.mContext, task.mApp)).exists()) {
                task.status = DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL;
            } else {
                task.status = DownloadStatus.STATUS_NOT_INSTALL;
            }
        }
    }
}
