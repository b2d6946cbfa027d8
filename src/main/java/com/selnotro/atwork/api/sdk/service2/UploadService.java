/*
 * Uploads one file to a URL built from the upload key, on an AsyncTask run by
 * UploadManager.UPLOAD_EXECUTOR. Reports progress, success or failure to an
 * UploadManager.UploadListener on the main thread. FileTransferClient does the transfer and
 * reports progress from the worker thread, and publishProgress relays each update so the listener
 * is called only from main-thread callbacks.
 */
package com.selnotro.atwork.api.sdk.service2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.api.sdk.upload.UploadManager;

public class UploadService {
    private static final String TAG = UploadService.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call.
     */
    private static UploadService instance;
    /**
     * Read once when the service is built; every upload takes its URL template from this
     * ApiConfig.
     */
    private ApiConfig apiConfig = ApiConfig.getInstance();

    public static UploadService getInstance() {
        synchronized (TAG) {
            if (instance == null) {
                instance = new UploadService();
            }
            return instance;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void upload(Context context, final String tag, String key, final UploadManager.UploadListener callback, final String filePath) {
        final String url = String.format(this.apiConfig.getUploadUrl(context), new Object[]{key});
        new AsyncTask<Void, Double, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = FileTransferClient.getInstance().uploadFile(tag, url, new FileTransferClient.ProgressListener() {
                    @Override
                    public void onProgress(double progress, double max) {
                        publishProgress(new Double[]{Double.valueOf(progress), Double.valueOf(max)});
                    }
                }, filePath, false);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onProgressUpdate(Double... values) {
                notifyProgress(values);
            }

            protected void notifyProgress(Double... values) {
                // Only the progress value is forwarded; the max reported alongside it is dropped.
                callback.onProgress(values[0].doubleValue());
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResponse(response);
            }

            protected void handleResponse(ApiResponse response) {
                // An API-level error is checked before an HTTP error, so a response flagged as
                // both reports its status and error text rather than the HTTP status code. The
                // HTTP error path passes no message, and both error paths pass true as the third
                // argument.
                if (response.isError()) {
                    callback.onError(response.status, response.error, true);
                } else if (response.isHttpError()) {
                    callback.onError(response.statusCode, null, true);
                } else {
                    callback.onSuccess();
                }
            }
        }.executeOnExecutor(UploadManager.UPLOAD_EXECUTOR, new Void[0]);
    }
}
