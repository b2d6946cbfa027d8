/*
 * Keeps decoded chat image bitmaps in a process-wide LRU cache sized in kilobytes, and decodes
 * them on a miss. loadBitmap first tries the original image under the key deliveryId-original,
 * reading frame 0 of a GIF or decoding the stored file. Only if that fails does it fall back to
 * the thumbnail under deliveryId-thumbnail, decoded from the message bytes or from the thumbnail
 * file. Every successful decode goes through putBitmap, which never replaces a live entry.
 * getBitmap drops entries whose bitmap has been recycled, so such a bitmap is reported as a miss.
 */
package com.velbevan.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.LruCache;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.CacheBytesUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class BitmapCache extends BaseCache {


    private static BitmapCache instance = new BitmapCache();

    /**
     * One eighth of the heap limit in KB: with a 256 MB heap, cacheSize is 262144 and the cap is
     * 32768 KB.
     */
    final int thumbnailCacheSize = cacheSize / 8;


    private LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(thumbnailCacheSize) {
        /**
         * 按 KB 计算占用大小
         */
        @Override
        protected int sizeOf(String key, Bitmap b) {

            // Sizes are in KB to match the unit of thumbnailCacheSize; a 100x100 ARGB_8888 bitmap
            // (40000 bytes) counts as 39.
            return b.getByteCount() / 1024;

        }

    };



    private BitmapCache() {

    }


    public static BitmapCache getInstance() {
        return instance;
    }


    /**
     * 放入内存缓存中
     */
    public void putBitmap(String mediaId, Bitmap thumbnail) {
        // Skips null arguments and keys that already hold a live bitmap, so the first bitmap
        // stored for a key stays until it is evicted, removed or recycled.
        if (mediaId != null && thumbnail != null && getBitmap(mediaId) == null) {

            bitmaps.put(mediaId, thumbnail);

        }
    }

    /**
     * 从内存中取出
     * @param mediaId to cache bitmap
     * @return loaded bitmap, or null
     */
    public Bitmap getBitmap(String mediaId) {
        Bitmap cached = bitmaps.get(mediaId);

        // A recycled bitmap can no longer be drawn, so its entry is removed and the call reports a
        // miss, which makes the loaders decode again.
        if (cached != null && cached.isRecycled()) {
            bitmaps.remove(mediaId);
            cached = null;
        }

        return cached;
    }

    @Nullable
    public Bitmap loadMessageBitmap(Context context, ImageChatMessage imageChatMessage) {
        return loadBitmap(context, imageChatMessage.deliveryId, imageChatMessage.mediaId, imageChatMessage.isGif, imageChatMessage.thumbnails);
    }

    @Nullable
    public Bitmap loadBitmap(Context context, String deliveryId, String mediaId, boolean isGif, byte[] thumbnails) {

        Bitmap target = null;

        // The original image is preferred; the thumbnail is tried only when the original is
        // neither cached nor decodable.
        target = loadOriginal(context, deliveryId, mediaId, isGif);

        if (target == null) {
            target = loadThumbnail(context, deliveryId, thumbnails);
        }


        return target;

    }

    @Nullable
    private Bitmap loadThumbnail(Context context, String deliveryId, byte[] thumbnailBytes) {

        // The suffix keeps the thumbnail and the original of the same delivery under separate keys
        // in the one cache.
        String cacheId = deliveryId + "-thumbnail";

        Bitmap target = getBitmap(cacheId);

        // 从字节流加载
        if (target == null && thumbnailBytes != null && thumbnailBytes.length > 0) {
            //把字节数组装成位图

            target = BitmapInjector.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length, "android.graphics.BitmapFactory", "decodeByteArray");

            // Only a successful decode is cached; a failed decode leaves target null, so the file
            // path below is tried next.
            if(target != null){
                putBitmap(cacheId, target);
            }

        }


        // Reached when the bytes are null, empty or undecodable; the thumbnail file for the
        // delivery is the last source, and null is returned if that fails too.
        if (target == null) {
            // load from file path
            String bitmapPath = FileBytesStore.getThumbnailPath(context, deliveryId);

            target = BitmapUtils.decodeBitmap(bitmapPath);

            if(target != null) {
                putBitmap(cacheId, target);
            }


        }

        return target;

    }

    @Nullable
    private Bitmap loadOriginal(final Context context, String deliveryId, String mediaId, boolean isGif){

        String cacheId = deliveryId + "-original";

        Bitmap target = getBitmap(cacheId);

        // 从文件加载
        if (target == null) {

            // For a GIF only frame 0 is kept as a bitmap, and the drawable is recycled once that
            // frame has been read. Any exception is printed and leaves target null, so loadBitmap
            // falls back to the thumbnail.
            if (isGif) {
                try {
                    GifDrawable gifDrawable = null;
                    gifDrawable = new GifDrawable(CacheBytesUtils.loadBytesWithFallback(context, deliveryId, mediaId));
                    target = gifDrawable.seekToFrameAndGet(0);

                    gifDrawable.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 读文件
                String fileDownload = FileBytesStore.getOriginalPath(context, deliveryId);

                // Files larger than AppConfig.MAX_IMAGE_FILE_SIZE are not decoded, which leaves
                // target null so the thumbnail is used; a missing file has length 0 and passes
                // this check.
                File file = new File(fileDownload);

                // 略过超大图片
                if (AppConfig.MAX_IMAGE_FILE_SIZE >= file.length()) {
                    String bitmapPath = FileBytesStore.getOriginalPath(context, deliveryId);

                    target = BitmapUtils.decodeBitmap(bitmapPath);
                }

            }

            if(target != null){
                putBitmap(cacheId, target);
            }

        }

        return target;
    }





}
