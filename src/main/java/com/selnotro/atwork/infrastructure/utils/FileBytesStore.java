package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.encryption.Md5Util;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;

import java.io.File;

/**
 * The image files of chat messages. Each image is stored under its key (a delivery id, or a media
 * id for downloaded media) in the chat image directory: a thumbnail, the original, and the full
 * (high-resolution) image. Files go through Base64Bytes, so they are encrypted on disk when file
 * encryption is on. Images the user saves go to the user's image directory.
 */
public class FileBytesStore {

    /**
     * Thumbnails are cut to this size (20 KB), as sent inside the message.
     */
    public static final int THUMBNAIL_SIZE_LIMIT = 20 * 1024;

    /**
     * Mid-size copies (for QR decoding) are cut to this size (200 KB).
     */
    public static final int MIDDLE_SIZE_LIMIT = 200 * 1024;

    /**
     * Compressed images to send are cut to this size (1 MB).
     */
    public static final int COMPRESS_SIZE_LIMIT = 1024 * 1024;

    /**
     * Longest side of a decoded thumbnail, in px.
     */
    private static final int THUMBNAIL_SIDE = 200;

    /**
     * Pixel budget of a full decode (about 1920 x 1920).
     */
    private static final int FULL_MAX_PIXELS = 1920 * 1920;

    private static final String THUMBNAIL_SUFFIX = "_thumbnail";

    private static final String ORIGINAL_SUFFIX = "_original";

    private static final String FULL_SUFFIX = "_full";

    private static String chatImageDir(Context context) {
        File dir = new File(FilePaths.getInstance().getImageDirPath(context), "chat");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getThumbnailPath(Context context, String key) {
        return chatImageDir(context) + key + THUMBNAIL_SUFFIX;
    }

    public static String getOriginalPath(Context context, String key) {
        return chatImageDir(context) + key + ORIGINAL_SUFFIX;
    }

    public static String getFullImagePath(Context context, String deliveryId) {
        return chatImageDir(context) + deliveryId + FULL_SUFFIX;
    }

    /**
     * The original's plain bytes stored under the key, empty when there are none.
     */
    public static byte[] getBytes(Context context, String key) {
        return Base64Bytes.readBytes(getOriginalPath(context, key));
    }

    /**
     * The thumbnail's plain bytes stored under the key, empty when there are none.
     */
    public static byte[] readThumbnailBytes(Context context, String key) {
        return Base64Bytes.readBytes(getThumbnailPath(context, key));
    }

    public static String saveOriginalBytes(Context context, String key, byte[] bytes) {
        String path = getOriginalPath(context, key);
        Base64Bytes.writeBytes(path, bytes);
        return path;
    }

    /**
     * Stores the thumbnail and returns its path.
     */
    public static String saveThumbnailBytes(Context context, String key, byte[] bytes) {
        String path = getThumbnailPath(context, key);
        Base64Bytes.writeBytes(path, bytes);
        return path;
    }

    /**
     * The key a message's media is stored and downloaded under: its media id, or its delivery id
     * while it has none.
     */
    public static String getMediaId(PostMessage message) {
        if (message instanceof MediaIdentifiable) {
            String mediaId = ((MediaIdentifiable) message).getMediaId();
            if (!StringUtils.isEmpty(mediaId)) {
                return mediaId;
            }
        }
        if (message instanceof ChatPostMessage && !StringUtils.isEmpty(((ChatPostMessage) message).mediaId)) {
            return ((ChatPostMessage) message).mediaId;
        }
        return message.deliveryId;
    }

    /**
     * Where the message's downloaded media (a GIF, for example) lies: the original under its media
     * key.
     */
    public static String getMediaFilePath(Context context, PostMessage message) {
        return getOriginalPath(context, getMediaId(message));
    }

    /**
     * Where the message's original image lies: the original under its delivery id.
     */
    public static String getOriginalFilePath(Context context, PostMessage message) {
        return getOriginalPath(context, message.deliveryId);
    }

    /**
     * The message's thumbnail: the bytes it carries, else the stored thumbnail.
     */
    public static byte[] getThumbnailBytes(PostMessage message) {
        if (message instanceof ChatPostMessage) {
            byte[] thumbnails = ((ChatPostMessage) message).thumbnails;
            if (!ByteArrayUtils.isEmpty(thumbnails)) {
                return thumbnails;
            }
        }
        return readThumbnailBytes(BaseApplication.appContext, message.deliveryId);
    }

    /**
     * A JPEG thumbnail of the image file, cut to THUMBNAIL_SIZE_LIMIT.
     */
    public static byte[] getThumbnailBytes(String imagePath) {
        return BitmapUtils.bitmapToJpegBytes(decodeBitmap(imagePath, false), THUMBNAIL_SIZE_LIMIT);
    }

    /**
     * Decodes the image file turned upright by its EXIF orientation: full keeps up to about
     * 1920 x 1920 pixels, else a thumbnail of at most 200 px a side. Null when it is no image.
     */
    public static Bitmap decodeBitmap(String imagePath, boolean full) {
        if (!FileUtils.isFileExist(imagePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapInjector.decodeFile(imagePath, options, "android.graphics.BitmapFactory", "decodeFile");
        if (0 >= options.outWidth || 0 >= options.outHeight) {
            return null;
        }
        options.inSampleSize = full
                ? BitmapUtils.calculateInSampleSize(options, -1, FULL_MAX_PIXELS)
                : BitmapUtils.calculateInSampleSize(options, THUMBNAIL_SIDE, THUMBNAIL_SIDE * THUMBNAIL_SIDE * 4);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapInjector.decodeFile(imagePath, options, "android.graphics.BitmapFactory", "decodeFile");
        if (null == bitmap) {
            return null;
        }
        return BitmapUtils.rotateByExif(bitmap, imagePath);
    }

    /**
     * Image bytes recompressed to THUMBNAIL_SIZE_LIMIT (JPEG).
     */
    public static byte[] compressThumbnail(byte[] imageBytes) {
        return BitmapUtils.bitmapToJpegBytes(BitmapUtils.decodeBitmap(imageBytes), THUMBNAIL_SIZE_LIMIT);
    }

    /**
     * Image bytes recompressed to MIDDLE_SIZE_LIMIT (JPEG).
     */
    public static byte[] compressBytes(byte[] imageBytes) {
        return BitmapUtils.bitmapToJpegBytes(BitmapUtils.decodeBitmap(imageBytes), MIDDLE_SIZE_LIMIT);
    }

    /**
     * A compressed JPEG copy of a picked image, to send; GIFs and files that are no image are
     * sent as they are. The copy is named after the source path, so picking the same image again
     * reuses it.
     */
    public static String getCompressedImagePath(Context context, String imagePath) {
        if (!FileUtils.isFileExist(imagePath) || "image/gif".equals(BitmapUtils.readImageInfo(imagePath).type)) {
            return imagePath;
        }
        String target = chatImageDir(context) + "compress_" + Md5Util.stringMd5(imagePath) + ".jpg";
        if (FileUtils.isFileExist(target)) {
            return target;
        }
        Bitmap bitmap = decodeBitmap(imagePath, true);
        if (null == bitmap) {
            return imagePath;
        }
        return Base64Bytes.writeBytes(target, BitmapUtils.bitmapToJpegBytes(bitmap, COMPRESS_SIZE_LIMIT)) ? target : imagePath;
    }

    /**
     * Saves image bytes into the user's image directory under the name (a time-stamped name when
     * null) and returns the saved path, or null when nothing was written.
     */
    public static String saveToFile(Context context, byte[] imageBytes, String name, boolean isGif) {
        if (ByteArrayUtils.isEmpty(imageBytes)) {
            return null;
        }
        File file = new File(userImageDir(context), null == name ? newImageName(isGif ? ".gif" : ".png") : name);
        try {
            org.apache.commons.io.FileUtils.writeByteArrayToFile(file, imageBytes);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("FileBytesStore", "save failed", e);
            return null;
        }
    }

    /**
     * Saves the image file (plain bytes, decrypted when stored encrypted) into the user's image
     * directory and returns the saved path, or null.
     */
    public static String saveToGallery(Context context, String name, String imagePath, boolean isGif) {
        byte[] bytes = Base64Bytes.readBytes(imagePath);
        return saveToFile(context, bytes, null == name ? newImageName(isGif ? ".gif" : ".jpg") : name, isGif);
    }

    private static String userImageDir(Context context) {
        return FilePaths.getInstance().getImageDir(AccountManager.getInstance().getLoginUserId(context));
    }

    private static String newImageName(String extension) {
        return "IMG_" + System.currentTimeMillis() + extension;
    }
}
