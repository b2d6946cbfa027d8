/*
 * Makes a zip package named by url available, unzipped, for the logged-in user. If the zip is
 * already cached in the user's directory, it is only unzipped. Otherwise it is downloaded from the
 * configured zip URL using the access token, then unzipped. callback.onStart runs synchronously on
 * the calling thread, the work runs on the ThreadPool executor, and onSuccess or onError is
 * delivered on the main thread in onPostExecute.
 */
package com.selnotro.atwork.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.infrastructure.utils.ZipUtils;

import java.io.IOException;
import java.util.UUID;

public class ZipDownloader {

    @SuppressLint("StaticFieldLeak")
    public static void downloadAndUnzip(final Context context, final String url, final DownloadCallback callback) {

        // onStart fires before the task is queued, so the caller sees it even if the executor
        // delays the work.
        callback.onStart();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = download(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            protected Boolean download(Void[] params) {
                MobileDispatcher.IxnodorThreadStart();
                // downloaded stays false unless an unzip completes, so a failed download or any
                // IOException ends in onError.
                Boolean downloaded = false;
                String accessKey = null;

                accessKey = AccountManager.getInstance().getLoginUserId(context);

                // The cache path is the user directory followed by url and ".zip", so the same url
                // always maps to the same file.
                String uri = FilePaths.getInstance().getUserDir(accessKey) + url + ".zip";

                // An existing cached zip is reused as is. If unzipping it fails, the result is an
                // error and no fresh download is attempted.
                if (FileUtils.isFileExist(uri)) {
                    try {
                        ZipUtils.unzip(uri, PathUtils.getUnzipDir(context, url), true);
                        downloaded = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The configured zip URL is a format string; its two placeholders are filled
                    // in order, with url first and the access token second.
                    String downloadUrl = String.format(ApiConfig.getInstance().getZipDownloadUrl(), url, AccountManager.getInstance().getAccessToken(context));

                    // A random UUID serves as the transfer id for each attempt. The file is
                    // written straight to the cache path, so a successful download is found by the
                    // cache check on the next call.
                    boolean success = FileTransferClient.getInstance().downloadFile(UUID.randomUUID().toString(), downloadUrl, null, uri, false).isSuccess();
                    if (success) {
                        try {
                            ZipUtils.unzip(uri, PathUtils.getUnzipDir(context, url), true);
                            downloaded = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return downloaded;
            }

            protected void handleResult(Boolean result) {
                if (result) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());

    }

    /**
     * For each downloadAndUnzip call, onStart is called first on the caller's thread, followed by
     * exactly one of onSuccess or onError on the main thread.
     */
    public interface DownloadCallback {
        void onStart();

        void onSuccess();

        void onError();
    }
}
