/*
 * Makes sure a voice message's audio file is on the device and returns the string
 * Base64Bytes.encodeFile produces from that file. uploadMediaAsync runs uploadMedia on the shared
 * ThreadPool executor, off the main thread. It hands the result to UploadCallback in
 * onPostExecute, which AsyncTask runs on the main thread.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;

public class MediaUploadHelper {
    public static void uploadMediaAsync(final Context context, final VoiceMessage media, final UploadCallback callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Each IxnodorThreadStart has a matching IxnodorThreadEnd around the work;
                // uploadMediaInBackground wraps uploadMedia in the same pair, so the calls nest.
                MobileDispatcher.IxnodorThreadStart();
                String key = uploadMediaInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return key;
            }

            @Override
            protected void onPostExecute(String key) {
                notifyResult(key);
            }

            protected String uploadMediaInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                String key = uploadMedia(context, media);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return key;
            }

            protected void notifyResult(String key) {
                callback.onResult(key);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    public static String uploadMedia(Context context, MediaIdentifiable mediaSpecified) {
        // The path depends only on the delivery id, so messages with the same delivery id share
        // one file.
        String localPath = VoiceMessage.getAmrPath(context, mediaSpecified.getDeliveryId());
        uploadMediaFile(context, mediaSpecified, localPath);
        return Base64Bytes.encodeFile(localPath);
    }

    /**
     * The download always writes to the AMR path for the delivery id, not to localPath. Callers
     * should pass that same path, as uploadMedia does, or the existence check and the download
     * refer to different files.
     */
    public static void uploadMediaFile(Context context, MediaIdentifiable mediaSpecified, String localPath) {
        // An existing local file means no download happens and content is left unchanged. Only a
        // missing file is downloaded, and for a VoiceMessage its bytes are then kept in content.
        if (!FileUtils.isFileExist(localPath)) {
            UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);
            String filePath = VoiceMessage.getAmrPath(context, mediaSpecified.getDeliveryId());
            uploadManager.downloadMedia(mediaSpecified.getMediaId(), mediaSpecified.getDeliveryId(), filePath);
            if (mediaSpecified instanceof VoiceMessage) {
                ((VoiceMessage) mediaSpecified).content = Base64Bytes.readBytes(filePath);
            }
        }
    }


    /**
     * Receives the string uploadMedia returned, on the main thread when used through
     * uploadMediaAsync.
     */
    public static interface UploadCallback {
        void onResult(String key);
    }
}
