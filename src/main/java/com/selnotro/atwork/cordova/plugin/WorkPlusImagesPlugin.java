/*
 * Serves picture actions for a web app: picking or shooting pictures through activities started
 * for a result, uploading local files, reading a picture as base64, saving base64 into the
 * gallery, and reading a QR code. Most actions store their callback in the single field
 * mCallbackContext, so only one answer can be pending, and a later request takes over that field.
 * Slow work runs on Cordova's thread pool through task classes that call back into processImages,
 * loadImages, loadImage or saveImage. Those hand their results to small callback objects, each of
 * which picks one send method, and that method serializes the answer for the page.
 */
package com.selnotro.atwork.cordova.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.Result;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.cordova.plugin.model.ImageDataJson;
import com.selnotro.atwork.cordova.plugin.model.ImgSelectedResponseJson;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileProviderUtils;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.component.ChatComponentCallbacks;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.qrcode.core.decode.QrCodeLoader;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Pictures for a web app. chooseImages ([ChooseImagesRequest]: the app's picker), takePhoto (the
 * camera) and uploadImages ([{"keys": [path...]}]) upload the pictures and answer with
 * ImgSelectedResponseJson (key = local path, imageURL, imageInfo, mediaId); getImageData /
 * getImageDataUrl ([{"key": path or media id}]) give a picture as base64 / data URL; saveImage
 * ([{"imageData": base64}]) puts one into the gallery; scanImage ([{"key"}]) reads a QR code in it.
 */
public class WorkPlusImagesPlugin extends CordovaPlugin {

    /**
     * Receives the list from loadImages after uploading; each implementation chooses how the list
     * is sent to the page.
     */
    public interface WorkPlusImagesListCallbackBase {
        void onList(List list);
    }

    /**
     * Receives the base64 text from loadImage, or null when the picture could not be found or
     * read.
     */
    public interface WorkPlusImagesStringCallbackBase {
        void onString(String result);
    }

    private static final String ACTION_CHOOSE_IMAGES = "chooseImages";
    private static final String ACTION_TAKE_PHOTO = "takePhoto";
    private static final String ACTION_UPLOAD_IMAGES = "uploadImages";
    private static final String ACTION_GET_IMAGE_DATA = "getImageData";
    private static final String ACTION_GET_IMAGE_DATA_URL = "getImageDataUrl";
    private static final String ACTION_SAVE_IMAGE = "saveImage";
    private static final String ACTION_SCAN_IMAGE = "scanImage";

    /**
     * Passed to startActivityForResult and matched in onActivityResult; results for any other code
     * are ignored there.
     */
    static final int REQUEST_CHOOSE_IMAGES = 0x61;
    static final int REQUEST_TAKE_PHOTO = 0x62;

    /**
     * ImageSelectActivity's result codes: one picture, a list.
     */
    private static final int RESULT_SINGLE_IMAGE = 272;
    private static final int RESULT_IMAGE_LIST = 288;

    /**
     * The page callback that the send methods, onActivityResult, saveImage and handleScanResult
     * answer; it is set to null only when a pick or photo returns no picture.
     */
    private CallbackContext mCallbackContext;

    /**
     * Replaced by each uploadImages request and read later by processImages on a pool thread.
     */
    private List<String> mUploadKeys = new ArrayList<>();

    /**
     * The file the camera is asked to write; onActivityResult accepts the photo only if this file
     * exists.
     */
    private String mPhotoPath;

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        // A missing or non-object first argument gives an empty param, so the optString lookups
        // below return "".
        JSONArray array = StringUtils.isEmpty(args) ? new JSONArray() : new JSONArray(args);
        JSONObject param = array.optJSONObject(0);
        if (null == param) {
            param = new JSONObject();
        }
        Activity activity = cordova.getActivity();
        if (ACTION_CHOOSE_IMAGES.equals(action)) {
            // Parsed from the raw args string; a null result falls back to a new default request,
            // which still goes through validateLimits before the picker starts.
            ChooseImagesRequest request = NetGsonHelper.fromCordovaJson(args, ChooseImagesRequest.class);
            if (null == request) {
                request = new ChooseImagesRequest();
            }
            request.validateLimits();
            mCallbackContext = callbackContext;
            Intent intent = ImageSelectActivity.createIntent(activity);
            intent.putExtra("data_choose_image_request", request);
            // The "selectImages" extra is the negation of isSelectionAllowed.
            intent.putExtra("selectImages", !request.isSelectionAllowed());
            cordova.startActivityForResult(this, intent, REQUEST_CHOOSE_IMAGES);

        } else if (ACTION_TAKE_PHOTO.equals(action)) {
            mCallbackContext = callbackContext;
            // Named from the current time in milliseconds so each shot gets a new file in the
            // app's image directory.
            File photo = new File(FilePaths.getInstance().getImageDirPath(activity), "photo_" + System.currentTimeMillis() + ".jpg");
            photo.getParentFile().mkdirs();
            mPhotoPath = photo.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes through a FileProvider content URI, and the flag grants it write
            // access to that URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getProviderUri(activity, photo));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cordova.startActivityForResult(this, intent, REQUEST_TAKE_PHOTO);

        } else if (ACTION_UPLOAD_IMAGES.equals(action)) {
            JSONArray keys = param.optJSONArray("keys");
            // A missing or empty "keys" list is rejected before mUploadKeys is touched.
            if (null == keys || 0 == keys.length()) {
                PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
                return true;
            }
            mUploadKeys = new ArrayList<>();
            for (int i = 0; i < keys.length(); i++) {
                mUploadKeys.add(keys.optString(i));
            }
            // The callback is handed to the task rather than stored here; processImages stores it
            // when it runs.
            cordova.getThreadPool().execute(WorkPlusImagesTask.create(this, callbackContext));

        } else if (ACTION_GET_IMAGE_DATA.equals(action) || ACTION_GET_IMAGE_DATA_URL.equals(action)) {
            String key = param.optString("key");
            if (StringUtils.isEmpty(key)) {
                PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
                return true;
            }
            mCallbackContext = callbackContext;
            // Both actions share loadImage and differ only in the callback, which decides between
            // a JSON object and a data URL.
            WorkPlusImagesStringCallbackBase callback = ACTION_GET_IMAGE_DATA.equals(action)
                    ? WorkPlusImagesStringCallback.create(this) : WorkPlusImagesDataUrlCallback.create(this);
            // This loading controller is not shown here; loadImage dismisses it on both its
            // success and failure paths.
            cordova.getThreadPool().execute(WorkPlusImagesLoadTask.create(this, key, new LoadingController(activity), callback));

        } else if (ACTION_SAVE_IMAGE.equals(action)) {
            String imageData = param.optString("imageData");
            if (StringUtils.isEmpty(imageData)) {
                PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
                return true;
            }
            mCallbackContext = callbackContext;
            // Shown on this thread before the work starts and dismissed by saveImage on the pool
            // thread.
            LoadingController loading = new LoadingController(activity);
            loading.show();
            cordova.getThreadPool().execute(WorkPlusImagesSaveTask.create(this, loading, activity, imageData));

        } else if (ACTION_SCAN_IMAGE.equals(action)) {
            String key = param.optString("key");
            // The key is decoded as a bitmap; an empty key or one that cannot be decoded gives
            // invalid arguments.
            Bitmap bitmap = StringUtils.isEmpty(key) ? null : BitmapUtils.decodeBitmap(key);
            if (null == bitmap) {
                PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
                return true;
            }
            mCallbackContext = callbackContext;
            // Decoding runs synchronously on the calling thread; when no code is found, the
            // callback below receives null text.
            Result result = new QrCodeLoader(activity).decode(bitmap);
            ChatComponentCallbacks.StringResultCallback callback = WorkPlusImagesScanCallback.create(this, activity, bitmap, result);
            callback.onStringResult(null == result ? null : result.getText());

        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without a pending callback there is nobody to answer, so the result is dropped.
        if (null == mCallbackContext) {
            return;
        }
        List<ImgSelectedResponseJson> images = new ArrayList<>();
        WorkPlusImagesListCallbackBase callback;
        if (REQUEST_CHOOSE_IMAGES == requestCode) {
            // RESULT_SINGLE_IMAGE selects the single-picture answer even if the extra is missing,
            // in which case images stays empty and the page gets "cancelled".
            if (RESULT_SINGLE_IMAGE == resultCode && null != intent) {
                ImgSelectedResponseJson image = intent.getParcelableExtra("data_select_imgs");
                if (null != image) {
                    images.add(image);
                }
                callback = WorkPlusImagesSingleCallback.create(this);
            } else {
                // Any other result code, for example the picker being cancelled, leaves images
                // empty, so it ends in the "cancelled" branch below.
                if (RESULT_IMAGE_LIST == resultCode && null != intent) {
                    List<ImgSelectedResponseJson> list = intent.getParcelableArrayListExtra("data_select_imgs");
                    if (null != list) {
                        images.addAll(list);
                    }
                }
                callback = WorkPlusImagesListCallback.create(this);
            }
        } else if (REQUEST_TAKE_PHOTO == requestCode) {
            // A photo counts only on RESULT_OK when the camera actually wrote the file.
            if (Activity.RESULT_OK == resultCode && null != mPhotoPath && new File(mPhotoPath).exists()) {
                images.add(toImage(mPhotoPath));
            }
            callback = WorkPlusImagesPhotoCallback.create(this);
        } else {
            return;
        }
        // This empty check is what lets sendChosenImage read element 0 safely.
        if (images.isEmpty()) {
            PluginResultUtils.sendError("cancelled", mCallbackContext);
            mCallbackContext = null;
            return;
        }
        // Dismissed by loadImages after every upload has been tried.
        LoadingController loading = new LoadingController(cordova.getActivity());
        loading.show();
        cordova.getThreadPool().execute(WorkPlusImagesListTask.create(this, images, loading, callback));
    }

    /**
     * Both key and imageUrl are the local path, and the width, height and size come from
     * BitmapUtils.readImageInfo.
     */
    private static ImgSelectedResponseJson toImage(String path) {
        ImgSelectedResponseJson image = new ImgSelectedResponseJson();
        image.key = path;
        image.imageUrl = path;
        image.name = new File(path).getName();
        BitmapUtils.ImageInfo info = BitmapUtils.readImageInfo(path);
        image.imageInfo = new ImgSelectedResponseJson.ImageInfo();
        image.imageInfo.width = info.width;
        image.imageInfo.height = info.height;
        image.imageInfo.size = info.size;
        return image;
    }

    /**
     * Runs on Cordova's threads: the pictures of uploadImages.
     */
    void processImages(CallbackContext callbackContext) {
        // Stored on the pool thread so the send methods answer this request's callback.
        mCallbackContext = callbackContext;
        List<ImgSelectedResponseJson> images = new ArrayList<>();
        // Keys that are not existing files are skipped; with ["/a.jpg", "/gone.jpg"] where only
        // the first exists, one picture is uploaded.
        for (String key : mUploadKeys) {
            if (new File(key).exists()) {
                images.add(toImage(key));
            }
        }
        if (images.isEmpty()) {
            PluginResultUtils.sendError("no images", callbackContext);
            return;
        }
        // Null loading because uploadImages shows no loading controller.
        loadImages(images, null, WorkPlusImagesUploadCallback.create(this));
    }

    /**
     * Runs on Cordova's threads: uploads each picture, its media id goes into it.
     */
    void loadImages(List list, LoadingController loading, WorkPlusImagesListCallbackBase callback) {
        // Elements must be ImgSelectedResponseJson, or the cast throws ClassCastException.
        for (Object item : list) {
            ImgSelectedResponseJson image = (ImgSelectedResponseJson) item;
            // Prefers imageUrl, falling back to key when imageUrl is empty.
            String path = StringUtils.isEmpty(image.imageUrl) ? image.key : image.imageUrl;
            // A fresh random id for each picture is substituted into the configured upload URL
            // with String.format, and "&type=image" is appended.
            String mediaId = UUID.randomUUID().toString();
            String url = String.format(ApiConfig.getInstance().getUploadUrl(AtworkApplication.appContext), mediaId) + "&type=image";
            ApiResponse response = FileTransferClient.getInstance().uploadFile(mediaId, url, null, path, true);
            // A failed upload leaves mediaId unset, but the picture is still returned in the list.
            if (null != response && response.isSuccess()) {
                image.mediaId = mediaId;
            }
        }
        if (null != loading) {
            loading.dismiss();
        }
        // The same list instance goes on, with the mediaId values filled in place.
        callback.onList(list);
    }

    /**
     * Runs on Cordova's threads: a local path, else a media id fetched from the server, as base64.
     */
    void loadImage(String text, LoadingController loading, WorkPlusImagesStringCallbackBase callback) {
        // The text is tried first as a local path; otherwise it is treated as a media id and
        // downloaded.
        File file = new File(text);
        if (!file.exists()) {
            // The cache file name comes from the id's hashCode, so the same id always maps to the
            // same file name; a negative hash gives names such as "media_-42".
            file = new File(FilePaths.getInstance().getImageDirPath(AtworkApplication.appContext), "media_" + text.hashCode());
            String url = String.format(ApiConfig.getInstance().getImageUrlFormat(), text,
                    AccountManager.getInstance().getAccessToken(AtworkApplication.appContext));
            ApiResponse response = FileTransferClient.getInstance().downloadFile(text, url, null, file.getAbsolutePath(), false);
            // A failed download sends null, which the send methods turn into "image not found".
            if (null == response || !response.isSuccess()) {
                loading.dismiss();
                callback.onString(null);
                return;
            }
        }
        String base64 = null;
        try {
            // An IOException leaves base64 null, so the callback reports the picture as not found.
            base64 = Base64.encodeToString(readBytes(file), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        }
        loading.dismiss();
        callback.onString(base64);
    }

    private static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length(), and the loop repeats because read may return
            // fewer bytes than asked; it stops at the end of the file or when the buffer is full.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            return bytes;
        }
    }

    /**
     * Runs on Cordova's threads: a base64 picture into the gallery.
     */
    void saveImage(LoadingController loading, Activity activity, String text) {
        // A string that cannot be decoded leaves uri null and ends in "image not saved".
        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(text);
        String uri = null;
        if (null != bitmap) {
            // insertImage returns null when the gallery insert fails; the fallback writes a PNG
            // into the app's external pictures directory and answers with its file path instead of
            // a content URI.
            uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "image_" + System.currentTimeMillis(), null);
            if (null == uri) {
                File picture = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image_" + System.currentTimeMillis() + ".png");
                if (BitmapUtils.saveBitmap(picture.getAbsolutePath(), bitmap)) {
                    uri = picture.getAbsolutePath();
                }
            }
        }
        loading.dismiss();
        if (null == uri) {
            PluginResultUtils.sendError("image not saved", mCallbackContext);
        } else {
            mCallbackContext.success(uri);
        }
    }

    void handleScanResult(Activity activity, Bitmap bitmap, Result result, String resultContent) {
        // The answer is {"content": text, "format": barcode format name}, and an error is sent
        // when there is no result or the text is empty.
        if (null == result || StringUtils.isEmpty(resultContent)) {
            PluginResultUtils.sendError("no qrcode", mCallbackContext);
        } else {
            try {
                mCallbackContext.success(new JSONObject().put("content", resultContent).put("format", result.getBarcodeFormat().toString()));
            } catch (JSONException e) {
                PluginResultUtils.sendError(e.getMessage(), mCallbackContext);
            }
        }
    }

    private void sendList(List list) {
        try {
            // The list is serialized to JSON text with JsonUtil and then parsed into a JSONArray,
            // so Cordova sends it as a JSON array.
            mCallbackContext.success(new JSONArray(JsonUtil.toJson(list)));
        } catch (JSONException e) {
            PluginResultUtils.sendError(e.getMessage(), mCallbackContext);
        }
    }

    /**
     * The pictures picked with chooseImages (several).
     */
    void sendChosenImages(List list) {
        sendList(list);
    }

    /**
     * The photo taken with takePhoto.
     */
    void sendTakenPhoto(List list) {
        sendList(list);
    }

    /**
     * The picture picked with chooseImages (one): the object itself.
     */
    void sendChosenImage(List list) {
        // Sends only the first element, which onActivityResult guarantees exists.
        PluginResultUtils.sendSuccess(list.get(0), mCallbackContext);
    }

    /**
     * The pictures of uploadImages.
     */
    void sendUploadedImages(List list) {
        sendList(list);
    }

    /**
     * getImageData: {"imageData": base64}.
     */
    void sendImageData(String base64) {
        // Null comes from loadImage when the download or file read failed.
        if (null == base64) {
            PluginResultUtils.sendError("image not found", mCallbackContext);
            return;
        }
        ImageDataJson data = new ImageDataJson();
        data.imageData = base64;
        PluginResultUtils.sendSuccess(data, mCallbackContext);
    }

    /**
     * getImageDataUrl: "data:image/*;base64,...".
     */
    void sendImageDataUrl(String result) {
        if (null == result) {
            PluginResultUtils.sendError("image not found", mCallbackContext);
            return;
        }
        mCallbackContext.success("data:image/*;base64," + result);
    }
}
