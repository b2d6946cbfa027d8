/*
 * Loads chat image messages into ImageViews and sizes those views. loadMessageImage tags the view
 * with the message's deliveryId and tries BitmapCache first. On a miss it hands a thumbnail id to
 * ImageLoader, downloads the original on ImageLoader.threadPool through loadMediaAsync, or falls
 * back to a placeholder. Tag checks drop results for a view that was rebound to another message
 * meanwhile. Sizing uses the message's stored width and height when both are known, else the
 * bitmap's, scaled between maxSize and minSize.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.velbevan.cache.BitmapCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.net.model.DownloadType;
import com.selnotro.atwork.api.sdk.upload.MediaDownloadService;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;

public class ChatImageLoader {

    /**
     * Set once in the static block: a third of the screen width, but at least 200 px.
     */
    private static int maxSize;
    private static int minSize;

    static {
        // A 1080 px screen gives 360; a 540 px screen gives 180, which is raised to 200.
        maxSize = ScreenUtils.getScreenWidth(AtworkApplication.appContext) / 3;
        if(200 > maxSize){
            maxSize = 200;
        }
        // 20 dp converted to pixels, the smallest side a sized view may get.
        minSize = DensityUtils.dip2px(AtworkApplication.appContext, 20f);

    }


    public static void loadMessageImage (final ImageChatMessage aMB, final ImageView imageView){
        // The tag is set before any loading, so async callbacks can check that the view still
        // shows this message.
        imageView.setTag(aMB.deliveryId);
        final Context context = imageView.getContext();
        Bitmap cached = BitmapCache.getInstance().loadMessageBitmap(context, aMB);
        if(null == cached){
            if(!TextUtils.isEmpty(aMB.thumbnailMediaId)){
                // ImageLoader displays the thumbnail itself; cached stays null, so the final block
                // neither sets nor resizes anything.
                ImageLoader.displayImage(aMB.thumbnailMediaId, imageView, ImageLoader.defaultOptions());
            } else if (!TextUtils.isEmpty(aMB.mediaId)){
                loadMediaAsync(context, aMB, new ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // onLoaded runs from onPostExecute on the main thread; a view rebound to
                        // another message is left alone.
                        if(null != bitmap && isTagMatch(aMB, imageView)){
                            imageView.setImageBitmap(bitmap);
                            ChatImageLoader.applyImageSize(aMB, bitmap, imageView);
                        }

                    }

                    @Override
                    public void onFailed() {
                        // The placeholder is set without a tag check and without resizing.
                        Bitmap bitmap = BitmapInjector.decodeResource(context.getResources(), R.mipmap.no_photo,"android.graphics.BitmapFactory","decodeResource");
                        imageView.setImageBitmap(bitmap);
                    }
                });
            } else {
                // With neither id present, the placeholder becomes cached, so the final block
                // shows and sizes it.
                cached = BitmapInjector.decodeResource(context.getResources(), R.mipmap.no_photo,"android.graphics.BitmapFactory","decodeResource");
            }


        }

        // Covers both a cache hit and the placeholder case.
        if(isTagMatch(aMB, imageView) && null != cached){
            imageView.setImageBitmap(cached);
            ChatImageLoader.applyImageSize(aMB, cached, imageView);
        }
    }


    private static boolean isTagMatch(PostMessage postMessage, ImageView imageView){
        // An untagged view never matches.
        return null != imageView.getTag() && imageView.getTag().equals(postMessage.deliveryId);
    }

    @SuppressLint("StaticFieldLeak")
    public static void loadMediaAsync(final Context context,final ImageChatMessage postMessage,final ImageLoadCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Bitmap bitmap = null;
                // Ids already marked as missing skip the download and return null, which leads to
                // onFailed.
                if(ImageLoader.isUrlMarked(postMessage.mediaId)){
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
                    return null;
                }
                // The original is downloaded to the original path for this deliveryId, and read
                // back from there below.
                ApiResponse thumb = MediaDownloadService.getInstance().downloadMedia(AtworkApplication.appContext,
                        postMessage.mediaId, FileBytesStore.getOriginalPath(context,postMessage.deliveryId), DownloadType.ORIGINAL);
                // Status 0 means success: the original file, downloaded as plain bytes, is saved as
                // this message's image (encrypted when files are) and decoded from there.
                if(thumb.status == 0){
                    byte[] data =  FileUtils.readFileBytes(FileBytesStore.getOriginalPath(context,postMessage.deliveryId));
                    FileBytesStore.saveOriginalBytes(context, postMessage.deliveryId, data);
                    bitmap = BitmapUtils.decodeBitmap(FileBytesStore.getBytes(context, postMessage.deliveryId));
                }else if (-1 == thumb.status && "media not found".equalsIgnoreCase(thumb.error)) {
                    ImageLoader.markUrl(postMessage.mediaId);
                }
                // The thread end is reported on both return paths, paired with the start above.
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null result, whether skipped, failed or undecodable, goes to onFailed.
                if(null != bitmap) {
                    callback.onLoaded(bitmap);
                }else{
                    callback.onFailed();
                }
            }
        }.executeOnExecutor(ImageLoader.threadPool, new Void[0]);
    }

    public static void loadWithProgress(final Context context, final ImageView imageView, final ImageView progressView,final ImageChatMessage aMB) {
        // The progress view follows setLoading. Both the decoded and the loaded callbacks resize
        // the view, while a failure leaves the views unchanged.
        MediaImageLoader.loadGifIntoView(context, imageView, aMB, new MediaImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onBitmapDecoded(Bitmap bitmap) {
                ChatImageLoader.applyImageSize(aMB, bitmap, imageView);
            }

            @Override
            public void setLoading(boolean isLoading) {
                if(isLoading){
                    progressView.setVisibility(View.VISIBLE);
                }else {
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                ChatImageLoader.applyImageSize(aMB, bitmap, imageView);
            }
        });
    }

    // Scales the view so its longer side fits maxSize, never going below minSize.
    private static void resizeView(int height, int width, ImageView imageView) {
        float scale = 1.0f;
        // For 1200x800 with maxSize 360, scale is 0.3, giving 360x240; 100x50 is scaled up by 3.6
        // to 360x180. Square images use the width branch with the same result.
        if(maxSize < width || maxSize < height){
            if(height > width){
                scale = (float)maxSize / height;
            }else{
                scale = (float)maxSize / width;
            }
        }else if(maxSize > width && maxSize > height){
            if(height > width){
                scale = (float)maxSize / height;
            }else{
                scale = (float)maxSize / width;
            }
        }

        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);
        // Each side is raised to minSize separately, so very thin images lose their aspect ratio:
        // 2000x50 scaled to 360x9 gets its height raised to minSize.
        newWidth = minSize > newWidth ? minSize : newWidth;
        newHeight = minSize > newHeight ? minSize : newHeight;

        // The view's existing layout params are changed in place, so the view must already have
        // layout params.
        imageView.getLayoutParams().width = newWidth;
        imageView.getLayoutParams().height = newHeight;
    }

    /**
     * Stored message dimensions win over the bitmap's own size.
     */
    public static void applyImageSize(ImageChatMessage aMsg, Bitmap bitmap, ImageView imageView){
        if(!sizeFromInfo(aMsg, imageView)){
            resizeToBitmap(bitmap, imageView);
        }
    }

    public static boolean sizeFromInfo(ImageChatMessage aMsg, ImageView imageView){
        int width = aMsg.info.width;
        int height = aMsg.info.height;
        // -1 marks an unknown dimension, and both must be known to size from info.
        if(-1 != width && -1 != height){
            resizeView(height, width, imageView);
           return true;
        }
        return false;
    }

    public static void resizeToBitmap(Bitmap bitmap, ImageView imageView){
        // resizeView takes height before width.
        resizeView(bitmap.getHeight(), bitmap.getWidth(),  imageView);
    }

    public static void fillInfoFromFile(ImageChatMessage aMsg, String path){
        // Copies size, height, width and type from the file, so later calls to sizeFromInfo can
        // size the view without the bitmap.
        BitmapUtils.ImageInfo info = BitmapUtils.readImageInfo(path);
        aMsg.info.size = info.size;
        aMsg.info.height = info.height;
        aMsg.info.width = info.width;
        aMsg.info.type = info.type;
    }

    /**
     * Both methods are called on the main thread from onPostExecute, exactly one per load.
     */
    public interface ImageLoadCallback{
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }


}
