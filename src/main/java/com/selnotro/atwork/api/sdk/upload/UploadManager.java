package com.selnotro.atwork.api.sdk.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.api.sdk.net.model.DownloadType;
import com.selnotro.atwork.api.sdk.response.ApiResponse;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Media uploads and downloads with progress. A transfer runs under a key (the message id the
 * caller gives); views register UploadCallback / DownloadCallback objects whose getMsgId() is that
 * key and get the progress and the outcome on the main thread. The registry is static, so a view
 * rebuilt while a transfer runs finds it again. A cancelled transfer reports code -99.
 */
public class UploadManager {

    private static final String TAG = UploadManager.class.getSimpleName();

    /** Upload types (the media bucket the server files the upload under). */
    public static final String TYPE_FILE = "file";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_FULL_IMAGE = "full_image";
    public static final String UPLOAD_MEDIA = "media";
    public static final String UPLOAD_CATEGORY = "category";
    public static final String CHAT = "chat";

    public static final int CANCELLED_CODE = FileTransferClient.CANCELLED_CODE;

    public static final Executor UPLOAD_EXECUTOR = Executors.newFixedThreadPool(3);

    private static final Executor DOWNLOAD_EXECUTOR = Executors.newFixedThreadPool(3);

    /** Kind of view or task an upload callback serves; a key can have one callback per kind. */
    public enum UploadType {
        CHAT_IMAGE,
        CHAT_FILE,
        VOICE,
        MICRO_VIDEO,
        COMMON_FILE,
        STATUS_VIEW_FILE
    }

    public interface UploadCallback {
        String getMsgId();

        UploadType getUploadType();

        /**
         * response is the new media id, or for an image upload (TYPE_IMAGE) the whole reply with
         * the ids of the full image and its thumbnail.
         */
        void onUploadSuccess(String response);

        /**
         * A failed or cancelled (code -99) upload. hasStartTransfer tells whether bytes were
         * being sent when it ended.
         */
        void onUploadFinished(int code, String msg, boolean hasStartTransfer);

        void onUploadProgress(double progress);
    }

    public interface DownloadCallback {
        String getMsgId();

        void onSuccess();

        /**
         * A failed or cancelled (statusCode -99) download; isServerError tells an HTTP error
         * from a transport error.
         */
        void onFailure(int statusCode, String errorMsg, boolean isServerError);

        void onProgress(double progress);
    }

    /**
     * Low level listener of one upload run by UploadService.
     */
    public interface UploadListener {
        void onProgress(double progress);

        void onError(int errorCode, String errorMsg, boolean hasStartTransfer);

        void onSuccess();
    }

    private static final List<UploadCallback> sUploadCallbacks = new CopyOnWriteArrayList<>();

    private static final List<DownloadCallback> sDownloadCallbacks = new CopyOnWriteArrayList<>();

    /** key -> media id of the running upload */
    private static final Map<String, String> sUploading = new ConcurrentHashMap<>();

    /** key -> media id of the running download */
    private static final Map<String, String> sDownloading = new ConcurrentHashMap<>();

    private static final Map<String, UploadType> sBoundTypes = new ConcurrentHashMap<>();

    private final Context context;

    public UploadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    // ------------------------------------------------------------------ registry

    /**
     * Registers an upload callback; a callback already registered for the same key and type is
     * replaced.
     */
    public static void addCallback(UploadCallback callback) {
        if (callback == null) {
            return;
        }
        UploadCallback old = findCallback(callback.getMsgId(), callback.getUploadType());
        if (old != null) {
            sUploadCallbacks.remove(old);
        }
        sUploadCallbacks.add(callback);
    }

    public static void addCallback(DownloadCallback callback) {
        if (callback != null && !sDownloadCallbacks.contains(callback)) {
            sDownloadCallbacks.add(callback);
        }
    }

    public static UploadCallback findCallback(String msgId, UploadType type) {
        for (UploadCallback callback : sUploadCallbacks) {
            if (TextUtils.equals(callback.getMsgId(), msgId) && callback.getUploadType() == type) {
                return callback;
            }
        }
        return null;
    }

    public static void removeCallback(UploadCallback callback) {
        sUploadCallbacks.remove(callback);
    }

    public static void removeCallback(DownloadCallback callback) {
        sDownloadCallbacks.remove(callback);
    }

    /**
     * Drops every download callback registered for the key.
     */
    public static void clearCallbacks(String msgId) {
        for (DownloadCallback callback : sDownloadCallbacks) {
            if (TextUtils.equals(callback.getMsgId(), msgId)) {
                sDownloadCallbacks.remove(callback);
            }
        }
    }

    /**
     * From now on only upload callbacks of this type hear the upload running under the key.
     */
    public static void bindUploadType(String msgId, UploadType type) {
        if (msgId != null && type != null) {
            sBoundTypes.put(msgId, type);
        }
    }

    // ------------------------------------------------------------------ state

    /**
     * Whether an upload runs under this key or for this media id.
     */
    public static boolean isUploading(String id) {
        return id != null && (sUploading.containsKey(id) || sUploading.containsValue(id));
    }

    public static boolean isDownloading(String msgId) {
        return msgId != null && sDownloading.containsKey(msgId);
    }

    public static void cancelUpload(String msgId) {
        if (msgId != null && sUploading.containsKey(msgId)) {
            FileTransferClient.getInstance().cancel(uploadTag(msgId));
        }
    }

    public static void cancelDownload(String msgId) {
        if (msgId != null && sDownloading.containsKey(msgId)) {
            FileTransferClient.getInstance().cancel(downloadTag(msgId));
        }
    }

    // ------------------------------------------------------------------ uploads

    /**
     * Uploads filePath as a new media file of the given type under the key msgId. Registered
     * upload callbacks for msgId hear the progress and the result. When an upload already runs
     * under msgId it is kept, unless restart is set, which cancels it and starts again. callback
     * hears an upload that cannot start (no file).
     */
    public void uploadFile(Context context, String type, String msgId, String filePath, boolean restart, BaseApiCallback callback) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            if (callback != null) {
                callback.onError(-1, "file not found: " + filePath);
            }
            return;
        }
        if (sUploading.containsKey(msgId)) {
            if (!restart) {
                return;
            }
            cancelUpload(msgId);
        }
        startUpload(context, type, msgId, filePath);
    }

    /**
     * Uploads the full (uncompressed) image of a message.
     */
    public void uploadFullImage(Context context, String msgId, String filePath) {
        uploadFile(context, TYPE_FULL_IMAGE, msgId, filePath, false, null);
    }

    @SuppressLint("StaticFieldLeak")
    private void startUpload(Context context, final String type, final String msgId, final String filePath) {
        final String mediaId = UUID.randomUUID().toString();
        final String url = String.format(ApiConfig.getInstance().getUploadUrl(context), mediaId) + "&type=" + type;
        sUploading.put(msgId, mediaId);

        new AsyncTask<Void, Double, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = FileTransferClient.getInstance().uploadFile(uploadTag(msgId), url, new FileTransferClient.ProgressListener() {
                    @Override
                    public void onProgress(double progress, double max) {
                        publishProgress(progress);
                    }
                }, filePath, false);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onProgressUpdate(Double... values) {
                for (UploadCallback callback : uploadCallbacks(msgId)) {
                    callback.onUploadProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (!sUploading.remove(msgId, mediaId)) {
                    return;
                }
                String result = uploadResult(type, mediaId, response);
                List<UploadCallback> callbacks = uploadCallbacks(msgId);
                sBoundTypes.remove(msgId);
                for (UploadCallback callback : callbacks) {
                    if (result != null) {
                        callback.onUploadSuccess(result);
                    } else if (FileTransferClient.isCancelled(response)) {
                        callback.onUploadFinished(CANCELLED_CODE, null, true);
                    } else if (response.isHttpError()) {
                        callback.onUploadFinished(response.statusCode, response.result, true);
                    } else {
                        int code = response.responseJson != null ? response.responseJson.status : response.status;
                        callback.onUploadFinished(code, response.error, true);
                    }
                }
            }
        }.executeOnExecutor(UPLOAD_EXECUTOR);
    }

    /**
     * The value onUploadSuccess gets, or null when the reply is no success: the whole reply for an
     * image (it carries the thumbnail id), else the media id.
     */
    private static String uploadResult(String type, String mediaId, ApiResponse response) {
        if (!response.isSuccess() || TextUtils.isEmpty(response.result)) {
            return null;
        }
        BasicResponseJSON body = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
        if (body == null || body.status != 0) {
            response.setResponseJson(body);
            response.failWithError(body == null ? "bad upload reply" : body.message);
            return null;
        }
        if (TYPE_IMAGE.equals(type)) {
            return response.result;
        }
        String result = ResponseBodyReader.readResult(response.result);
        if (result != null && result.startsWith("{")) {
            try {
                result = new JSONObject(result).optString("media_id", mediaId);
            } catch (Exception e) {
                result = mediaId;
            }
        }
        return TextUtils.isEmpty(result) ? mediaId : result;
    }

    private static List<UploadCallback> uploadCallbacks(String msgId) {
        UploadType bound = sBoundTypes.get(msgId);
        List<UploadCallback> result = new ArrayList<>();
        for (UploadCallback callback : sUploadCallbacks) {
            if (TextUtils.equals(callback.getMsgId(), msgId) && (bound == null || bound == callback.getUploadType())) {
                result.add(callback);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ downloads

    /**
     * Downloads the media file into path in the background under the key msgId; registered
     * download callbacks for msgId hear the progress and the result. A download already running
     * under msgId is kept.
     */
    @SuppressLint("StaticFieldLeak")
    public void download(final String mediaId, final String msgId, final String path, final DownloadType type) {
        if (sDownloading.containsKey(msgId)) {
            return;
        }
        final String url = MediaUrlProvider.getInstance().getMediaUrl(context, mediaId, type);
        sDownloading.put(msgId, mediaId);

        new AsyncTask<Void, Double, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = FileTransferClient.getInstance().downloadFile(downloadTag(msgId), url, new FileTransferClient.ProgressListener() {
                    @Override
                    public void onProgress(double progress, double max) {
                        publishProgress(progress);
                    }
                }, path, false);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onProgressUpdate(Double... values) {
                for (DownloadCallback callback : downloadCallbacks(msgId)) {
                    callback.onProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                sDownloading.remove(msgId);
                for (DownloadCallback callback : downloadCallbacks(msgId)) {
                    if (response.isSuccess()) {
                        callback.onSuccess();
                    } else if (FileTransferClient.isCancelled(response)) {
                        callback.onFailure(CANCELLED_CODE, null, false);
                    } else if (response.isHttpError()) {
                        callback.onFailure(response.statusCode, response.result, true);
                    } else {
                        callback.onFailure(response.status, response.error, false);
                    }
                }
            }
        }.executeOnExecutor(DOWNLOAD_EXECUTOR);
    }

    /**
     * Blocking download of a media file into path; run it off the main thread.
     */
    public ApiResponse downloadMedia(String mediaId, String msgId, String path) {
        boolean owner = sDownloading.putIfAbsent(msgId, mediaId) == null;
        try {
            return MediaDownloadService.getInstance().downloadMedia(context, mediaId, path, DownloadType.FILE);
        } finally {
            if (owner) {
                sDownloading.remove(msgId, mediaId);
            }
        }
    }

    private static List<DownloadCallback> downloadCallbacks(String msgId) {
        List<DownloadCallback> result = new ArrayList<>();
        for (DownloadCallback callback : sDownloadCallbacks) {
            if (TextUtils.equals(callback.getMsgId(), msgId)) {
                result.add(callback);
            }
        }
        return result;
    }

    private static String uploadTag(String msgId) {
        return "upload:" + msgId;
    }

    private static String downloadTag(String msgId) {
        return "download:" + msgId;
    }
}
