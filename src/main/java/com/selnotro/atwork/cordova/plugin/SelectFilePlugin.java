/*
 * Handles one file-choosing round trip. execute checks the request, stores it and the callback,
 * and opens the picker. onActivityResult checks the picked files against the request's limits,
 * shows a loading dialog and queues FileSelectTask on Cordova's thread pool. selectFiles uploads
 * each file and passes the resulting list to a FilesCallback. handleFiles answers the page with
 * that list as a JSON array. Every ending clears mCallbackContext, so a late or repeated result
 * finds nothing to answer.
 */
package com.selnotro.atwork.cordova.plugin;

import android.app.Activity;
import android.content.Intent;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.cordova.plugin.model.ChooseFilesRequest;
import com.selnotro.atwork.cordova.plugin.model.MediaFileInfo;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * chooseFiles ([ChooseFilesRequest]): the user picks files with the app's file picker; within the
 * request's limits they are uploaded and the page gets one MediaFileInfo each (path, name, size,
 * media id).
 */
public class SelectFilePlugin extends CordovaPlugin {

    /**
     * Told of the uploaded files.
     */
    public interface FilesCallback {
        /**
         * Receives the list of MediaFileInfo entries that selectFiles built, once every upload has
         * been tried.
         */
        void onResult(List sources);
    }

    private static final String ACTION_CHOOSE_FILES = "chooseFiles";

    /**
     * The same code is passed to startActivityForResult and matched in onActivityResult, so
     * results for other request codes are ignored.
     */
    static final int REQUEST_CHOOSE_FILES = 0x51;

    /**
     * execute sets this and each outcome clears it; null means no round trip is waiting.
     */
    private CallbackContext mCallbackContext;

    /**
     * Holds the request of the current round trip, whose limits checkLimits reads.
     */
    private ChooseFilesRequest mRequest;

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        if (!ACTION_CHOOSE_FILES.equals(action)) {
            return false;
        }
        // A null parse result becomes a default request, which must still pass validateLimits.
        ChooseFilesRequest request = NetGsonHelper.fromCordovaJson(args, ChooseFilesRequest.class);
        if (null == request) {
            request = new ChooseFilesRequest();
        }
        if (!request.validateLimits()) {
            PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
            return true;
        }
        mRequest = request;
        mCallbackContext = callbackContext;
        Intent intent = FileSelectActivity.newIntent(cordova.getActivity(), FileSelectActivity.FileSelectMode.UPLOAD, true);
        cordova.startActivityForResult(this, intent, REQUEST_CHOOSE_FILES);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for another request code, or with no waiting callback, are left untouched.
        if (REQUEST_CHOOSE_FILES != requestCode || null == mCallbackContext) {
            return;
        }
        List<FileItem> files = null;
        if (Activity.RESULT_OK == resultCode && null != intent) {
            files = (List<FileItem>) intent.getSerializableExtra("GET_FILE_LIST_FLAG");
        }
        // A cancel, a missing intent and an empty pick all answer "cancelled".
        if (null == files || files.isEmpty()) {
            PluginResultUtils.sendError("cancelled", mCallbackContext);
            mCallbackContext = null;
            return;
        }
        String limitError = checkLimits(files);
        if (null != limitError) {
            PluginResultUtils.sendError(limitError, mCallbackContext);
            mCallbackContext = null;
            return;
        }
        LoadingController loading = new LoadingController(cordova.getActivity());
        loading.show();
        // The dialog is shown here, before the uploads are queued; selectFiles dismisses it after
        // the last upload.
        cordova.getThreadPool().execute(FileSelectTask.create(this, files, loading, FileSelectionCallback.create(this)));
    }

    /**
     * Why the picked files break the request's limits, or null.
     */
    String checkLimits(List<FileItem> files) {
        ChooseFilesRequest.FileLimit limit = mRequest.fileLimit;
        // When isSelectionAllowed is true the cap is 1, whatever maxSelectCount says. For example,
        // with maxSelectCount 5, two picks pass only when it is false.
        int maxCount = mRequest.isSelectionAllowed() ? 1 : limit.maxSelectCount;
        if (files.size() > maxCount) {
            return "too many files";
        }
        long total = 0;
        for (FileItem file : files) {
            // A limit of 0 or less means no limit. Take singleSelectSize 100, totalSelectSize 250
            // and sizes 90, 90, 90: each file passes, but the total of 270 gives "files too
            // large".
            if (0 < limit.singleSelectSize && file.size > limit.singleSelectSize) {
                return "file too large";
            }
            total += file.size;
        }
        if (0 < limit.totalSelectSize && total > limit.totalSelectSize) {
            return "files too large";
        }
        return null;
    }

    /**
     * Runs on Cordova's threads: uploads each file.
     */
    void selectFiles(List files, final LoadingController loading, FilesCallback callback) {
        // Every file yields one entry, even when its upload fails. A failed file just has no
        // mMediaId, which is how the page can tell.
        List<MediaFileInfo> result = new ArrayList<>();
        for (Object item : files) {
            FileItem file = (FileItem) item;
            MediaFileInfo info = new MediaFileInfo();
            info.filePath = file.filePath;
            // With no title, the last segment of the file path is used as the name.
            info.mName = null == file.title ? new File(file.filePath).getName() : file.title;
            info.fileSize = file.size;
            // A fresh random id for each file is put into the upload URL format and passed to
            // uploadFile.
            String mediaId = UUID.randomUUID().toString();
            String url = String.format(ApiConfig.getInstance().getUploadUrl(AtworkApplication.appContext), mediaId) + "&type=file";
            // Files upload one after another on this thread; a null response counts as a failure.
            ApiResponse response = FileTransferClient.getInstance().uploadFile(mediaId, url, null, file.filePath, true);
            if (null != response && response.isSuccess()) {
                info.mMediaId = mediaId;
            }
            result.add(info);
        }
        // The dialog is dismissed only after every upload call has returned.
        loading.dismiss();
        callback.onResult(result);
    }

    void handleFiles(List sources) {
        // The callback is taken and cleared first, so there is at most one answer per round trip,
        // even if handleFiles runs again.
        CallbackContext callbackContext = mCallbackContext;
        mCallbackContext = null;
        if (null == callbackContext) {
            return;
        }
        try {
            // The list goes through JsonUtil to text and back into a JSONArray, so success sends a
            // real array rather than a string.
            JSONArray array = new JSONArray(JsonUtil.toJson(sources));
            callbackContext.success(array);
        } catch (JSONException e) {
            PluginResultUtils.sendError(e.getMessage(), callbackContext);
        }
    }
}
