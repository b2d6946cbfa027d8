/*
 * Loads chat GIF images into an ImageView. It first shows the cached bitmap or a placeholder, then
 * on ImageLoader.threadPool finds the original bytes locally or starts a download, and finally
 * decodes them into a GifDrawable. Progress codes published from the background step toggle the
 * caller's loading state. Every UI step is dropped unless the view's tag still equals the
 * message's deliveryId. loadMediaBytes tries a file message's own filePath first, then cached
 * bytes keyed by deliveryId and mediaId.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.velbevan.cache.BitmapCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.model.DownloadType;
import com.selnotro.atwork.api.sdk.upload.MediaDownloadService;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.ByteArrayUtils;
import com.selnotro.atwork.infrastructure.utils.CacheBytesUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class MediaImageLoader {

    /**
     * setLoading is called from onProgressUpdate, and onBitmapDecoded and onLoadFailed from
     * onPostExecute, so these run on the main thread. onBitmapLoaded runs from the synchronous
     * showCachedImage call at the start of loadGifIntoView, on the caller's thread.
     */
    interface ImageLoadCallback {
        /**
         * 未加载到图片
         */
        void onLoadFailed();

        /**
         * 设置加载提示状态
         *
         * @param loading true: 显示转圈progressBar; false: 不显示转圈progrssBar
         */
        void setLoading(boolean loading);

        /**
         * 已加载到缩略图
         *
         * @param bitmapThumbnail 缩略图
         */
        void onBitmapLoaded(Bitmap bitmapThumbnail);


        /**
         * 已加载到原图
         *
         * @param bitmapOriginal 原图
         */
        void onBitmapDecoded(Bitmap bitmapOriginal);
    }

    /**
     * True only when Movie.decodeFile can turn the path into a Movie; null means it could not.
     */
    public static boolean isMovieFile(String path) {
        Movie movie = Movie.decodeFile(path);
        return movie != null;
    }

    /**
     * Messages that are neither file nor image messages keep an empty mediaId and skip the
     * filePath read, so the cache lookup gets deliveryId with an empty mediaId.
     */
    public static byte[] loadMediaBytes(Context context, PostMessage postMessage) {
        String mediaId = "";
        byte[] fileBytes = new byte[0];

        if (postMessage instanceof FileChatMessage) {

            FileChatMessage fileChatMessage = (FileChatMessage) postMessage;
            mediaId = fileChatMessage.mediaId;

            fileBytes = Base64Bytes.readBytes(((FileChatMessage) postMessage).filePath);

        } else if (postMessage instanceof ImageChatMessage) {

            mediaId = ((ImageChatMessage) postMessage).mediaId;
        }

        // When the filePath read gives no bytes, fall back to the cache by deliveryId and mediaId.
        if (ByteArrayUtils.isEmpty(fileBytes)) {

            fileBytes = CacheBytesUtils.loadBytesWithFallback(context, postMessage.deliveryId, mediaId);
        }

        return fileBytes;
    }

    public static void loadGifIntoView(Context context, ImageView imageView, ImageChatMessage imageChatMessage, ImageLoadCallback callback) {
        showCachedImage(context, imageView, imageChatMessage, callback);

        new AsyncTask<Void, Integer, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                byte[] result = loadOriginalInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            private byte[] loadOriginalInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                byte[] gifBytes = loadMediaBytes(context, imageChatMessage);

                // If bytes are already present, or a download is already running for this mediaId,
                // no new download starts. Code 2 clears the loading state, and with empty bytes
                // onPostExecute then shows nothing new.
                if (false == ByteArrayUtils.isEmpty(gifBytes) || MediaDownloadService.getInstance().isDownloading(imageChatMessage.mediaId)) {

                    publishProgress(2);

                } else {

                    // GIFs larger than AppConfig.autoDownloadMaxSize are not fetched
                    // automatically. Code 1 turns the loading state on, and the null result leaves
                    // the cached image in place.
                    if (AppConfig.autoDownloadMaxSize < imageChatMessage.info.size) {
                        publishProgress(1);
                        gifBytes = null;

                    } else {
                        // Starts a download to the original-file path, then reads whatever bytes
                        // FileBytesStore holds for the mediaId. If those bytes are not there yet,
                        // the result is empty and nothing is decoded.
                        MediaDownloadService fileTransferManager = MediaDownloadService.getInstance();
                        String path = FileBytesStore.getOriginalPath(context, imageChatMessage.mediaId);
                        fileTransferManager.downloadMedia(AtworkApplication.appContext, imageChatMessage.mediaId, path, DownloadType.ORIGINAL);
                        gifBytes = FileBytesStore.getBytes(context, imageChatMessage.mediaId);

                        publishProgress(2);
                    }
                }

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return gifBytes;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                updateProgress(values);
            }

            // Code 0 redraws the cached image, 1 shows loading and 2 hides it. An untagged view,
            // or one now bound to another deliveryId, is left alone so a stale task does not touch
            // a reused view.
            protected void updateProgress(Integer... values) {
                if (null == imageView.getTag() || !imageChatMessage.deliveryId.equals(imageView.getTag())) {
                    return;
                }

                if (values[0] == 0) {

                    showCachedImage(context, imageView, imageChatMessage, callback);


                } else if (1 == values[0]) {
                    if (null != callback) {
                        callback.setLoading(true);
                    }

                } else if (2 == values[0]) {
                    if (null != callback) {
                        callback.setLoading(false);
                    }
                }
            }

            @Override
            protected void onPostExecute(byte[] result) {
               displayGif(result);
            }


            protected void displayGif(byte[] result) {
                if (null == imageView.getTag() || !imageChatMessage.deliveryId.equals(imageView.getTag())) {
                    return;
                }

                if (false == ByteArrayUtils.isEmpty(result)) {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(result);
                        imageView.setImageDrawable(gifDrawable);

                        // The current frame is recycled as soon as onBitmapDecoded returns, so a
                        // callback must copy the frame rather than keep the reference.
                        Bitmap bitmap = gifDrawable.getCurrentFrame();
                        if (null != callback) {
                            callback.onBitmapDecoded(bitmap);
                        }
                        bitmap.recycle();

                    } catch (IOException e) {
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onLoadFailed();
                        }
                    }
                }

            }
        }.executeOnExecutor(ImageLoader.threadPool);
    }

    /**
     * The cache read happens before the tag check, on whichever thread calls this. With no cached
     * bitmap, the no_photo placeholder is shown and no callback fires.
     */
    private static void showCachedImage(Context context, ImageView imageView, ImageChatMessage imageChatMessage, ImageLoadCallback callback) {
        Bitmap bitmap = BitmapCache.getInstance().loadMessageBitmap(context, imageChatMessage);

        if (null == imageView.getTag() || !imageChatMessage.deliveryId.equals(imageView.getTag())) {
            return;
        }

        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
            if (null != callback) {
                callback.onBitmapLoaded(bitmap);
            }

        } else {
            imageView.setImageBitmap(BitmapInjector.decodeResource(imageView.getResources(), R.mipmap.no_photo,
                    "android.graphics.BitmapFactory", "decodeResource"));
        }
    }


}
