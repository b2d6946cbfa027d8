/*
 * Loads images from network URLs, local paths and bundled resources into ImageViews or callbacks
 * through the Universal Image Loader singleton, with a shared set of display-option presets.
 * initialize must run first: it builds an LRU memory cache and a 30-day disk cache in folders
 * keyed by the logged-in user id, then (re)starts the library with them. Display and load calls
 * put a file scheme on bare paths, resolve local files through FileCache on a background pool, and
 * hand the final URI to the library. Library success and failure events reach an optional
 * BitmapLoadCallback; start and cancel events are dropped.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Calling this again after the login user changes rebinds the disk cache to that user's
     * folders, because a running library instance is destroyed before init with the new
     * configuration.
     */
    public static void initialize(Context context) {
        // Must run before builder.diskCache, which reads the static diskCache that this call
        // assigns.
        initDiskCache(context);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(5);
        builder.memoryCache(memoryCache);
        builder.memoryCacheSize(MEMORY_CACHE_SIZE);
        builder.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        builder.diskCache(diskCache);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.imageDownloader(new BaseImageDownloader(context));
        builder.threadPoolSize(5);

        ImageLoaderConfiguration config = builder.build();
        // The library instance is a process-wide singleton, so the static imageLoader field and
        // this call refer to the same object.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }

    private static void initDiskCache(Context context) {
        final File cacheFiles = new File(FilePaths.getInstance().getImageCachePath(AccountManager.getInstance().getLoginUserId(context)));
        File reserveCacheFiles = new File(FilePaths.getInstance().getImageReserveCachePath(AccountManager.getInstance().getLoginUserId(context)));
        // The age limit is in seconds: 30 * 24 * 60 * 60 = 2,592,000, i.e. 30 days. Both the main
        // and reserve directories depend on the current login user id.
        diskCache = new LimitedAgeDiskCache(cacheFiles, reserveCacheFiles, fileNameGenerator, 30L * 24 * 60 * 60);//cache 30 days
    }

    /**
     * Runtime.maxMemory() returns a long in bytes, narrowed here to int.
     */
    static final int MAX_MEMORY = (int)(Runtime.getRuntime().maxMemory());

    /**
     * One seventh of the heap ceiling. For a 256 MB heap that is 268,435,456 / 7 = 38,347,922
     * bytes, about 36.6 MB.
     */
    private static final int MEMORY_CACHE_SIZE = MAX_MEMORY / 7;
    private static final LruMemoryCache memoryCache = new LruMemoryCache(MEMORY_CACHE_SIZE);
    private static LimitedAgeDiskCache diskCache;
    private static com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private static Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    /**
     * Only key presence is checked; the stored value is always true, and nothing in this class
     * removes entries. Marks last for the life of the process.
     */
    private static HashMap<String, Boolean> markedUrls = new HashMap<>();

    /**
     * After marking, displayImage shows the fail image for this http URL without trying to load
     * it. loadSized and loadPlain do not check marks.
     */
    public static void markUrl(String url) {
        markedUrls.put(url, true);
    }

    public static boolean isUrlMarked(String url) {
        return markedUrls.containsKey(url);
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        displayImage(url, imageView, options, null);
    }

    /**
     * A null URL, or a marked http(s) URL, short-circuits to the options' fail drawable. Any other
     * string goes through withFileScheme. Local file URIs are resolved off the main thread and
     * then displayed; all other URIs go straight to displayUri.
     */
    public static void displayImage(String url, final ImageView imageView, DisplayImageOptions options, BitmapLoadCallback callback) {

        boolean invalid = url == null || (url.startsWith("http") && isUrlMarked(url));
        if (invalid) {
            // If options has no fail image, this returns null and the view is cleared. That is the
            // case for buildOptions and cachedOptions.
            Drawable noPhoto = options.getImageOnFail(imageView.getResources());
            imageView.setImageDrawable(noPhoto);
        } else {
            // An empty string stays empty, takes the displayUri branch and lets the library show
            // its empty-URI image.
            String uri = withFileScheme(url);

            if (uri.startsWith("file://")) {
                // A fresh random tag per request lets onPostExecute find out whether a newer file
                // request has taken over the same view.
                final String tag = UUID.randomUUID().toString();
                imageView.setTag(tag);
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        MobileDispatcher.IxnodorThreadStart();
                        String path = FileCache.getInstance().getFilePath(url, false);
                        MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                        return path;
                    }

                    @Override
                    protected void onPostExecute(String path) {
                        setImageFromPath(path);
                    }

                    private void setImageFromPath(String path) {

                        // the view may have been reused for another image meanwhile
                        if (imageView.getTag() == null || !imageView.getTag().equals(tag)) {
                            return;
                        }

                        displayUri(imageView, "file://" + path, options, callback);
                    }


                }.executeOnExecutor(threadPool, new Void[0]);
            } else {
                displayUri(imageView, uri, options, callback);
            }

        }
    }


    /**
     * Wraps the library's asynchronous display so that only failure and completion reach the
     * optional callback. A cancelled load calls neither callback method, so a caller waiting on
     * the callback gets no signal in that case.
     */
    public static void displayUri(ImageView imageView, String uri, DisplayImageOptions options, BitmapLoadCallback callback) {
        imageLoader.displayImage(uri, imageView, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (callback != null) {
                            callback.onLoadComplete(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    /**
     * Runs on the calling thread and blocks until the library has decoded the image or given up.
     */
    public static Bitmap loadBitmapSync(String uri) {
        return imageLoader.loadImageSync(uri);
    }

    public static Bitmap loadBitmapSync(String uri, DisplayImageOptions options) {
        return imageLoader.loadImageSync(uri, options);
    }


    /**
     * Expands a server image identifier into a full URL through formatUrl before displaying it.
     */
    public static void displayFormatted(String url, ImageView imageView, DisplayImageOptions options) {
        displayFormatted(url, imageView, options, null);
    }

    public static void displayFormatted(String url, ImageView imageView, DisplayImageOptions options, BitmapLoadCallback callback) {
       displayImage(formatUrl(url), imageView, options, callback);
    }

    /**
     * The configured format receives two arguments in order: the identifier and the current access
     * token. A null or empty identifier becomes "", so a null passed to displayFormatted reaches
     * displayImage as "" rather than null and skips the fail-image shortcut. If AccountManager has
     * no instance, the input is returned unchanged.
     */
    public static String formatUrl(String url) {
        if(AccountManager.getInstance() != null) {
            url = !TextUtils.isEmpty(url) ? String.format(ApiConfig.getInstance().getImageUrlFormat(), url, AccountManager.getInstance().getAccessToken(AtworkApplication.appContext)) : "";
        }
        return url;
    }

    /**
     * The url must be non-null. Anything starting with "http", including https, is used as is;
     * everything else is treated as a path relative to the API base URL.
     */
    public static void displayAuto(String url, ImageView imageview, DisplayImageOptions options, BitmapLoadCallback callback){
        if(url.startsWith("http")){
            displayImage(url, imageview, options, callback);
        }else{
            displayRelative(url,imageview, options, callback);
        }
    }


    public static void displayRelative(String name, ImageView imageView, DisplayImageOptions options, BitmapLoadCallback callback){
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(ApiConfig.getInstance().getBaseUrl()).append(name);
        displayImage(sbUrl.toString(), imageView, options, callback);
    }

    /**
     * Loads without a view and with a null target size, so the library picks its own decode size.
     */
    public static void loadRelative(String name,DisplayImageOptions options, BitmapLoadCallback callback){
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(ApiConfig.getInstance().getBaseUrl()).append(name);
        loadSized(sbUrl.toString(),null,options,callback);
    }
    /**
     * Repeats formatUrl's expansion inline. When AccountManager has no instance, nothing is loaded
     * and the callback is never called.
     */
    public static void loadFormatted(String url,DisplayImageOptions options, BitmapLoadCallback callback) {
        if(AccountManager.getInstance() != null) {
            url = !TextUtils.isEmpty(url) ? String.format(ApiConfig.getInstance().getImageUrlFormat(), url, AccountManager.getInstance().getAccessToken(AtworkApplication.appContext)) : "";
            loadSized(url, null, options, callback);
        }
    }

    public static void loadFormatted(String url,BitmapLoadCallback callback) {
        loadFormatted(url, null, callback);
    }

    /**
     * The view-less counterpart of displayImage: the same scheme handling and FileCache
     * resolution, but with no tag check and no marked-URL check. url must be non-null, because
     * withFileScheme returns null unchanged and the startsWith call needs a string.
     */
    public static void loadSized(final String url, final ImageSize size, final DisplayImageOptions options, final BitmapLoadCallback callback) {
        final String uri = withFileScheme(url);

        if (uri.startsWith("file://")) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    MobileDispatcher.IxnodorThreadStart();
                    String path = FileCache.getInstance().getFilePath(url, false);
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return path;
                }

                @Override
                protected void onPostExecute(String path) {
                    setImageFromPath(path);
                }

                protected void setImageFromPath(String path) {
                    // Nothing here can go stale, since no view is involved; the resolved path is
                    // always passed on.
                    loadSizedResolved(size, options, "file://" + path, callback);
                }
            }.executeOnExecutor(threadPool, new Void[0]);
        } else {
            loadSizedResolved(size, options, uri, callback);
        }
    }

    public static void loadSizedResolved(ImageSize size, DisplayImageOptions options, String uri,
                                          final BitmapLoadCallback callback) {
        imageLoader.loadImage(uri, size, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onLoadComplete(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Passes the string to the library untouched, with no scheme prefix, no size and no options,
     * so the configuration defaults apply.
     */
    public static void loadPlain(String resource, final BitmapLoadCallback callback) {
        imageLoader.loadImage(resource, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onLoadComplete(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Maps each image URI to the disk-cache file name used by LimitedAgeDiskCache.
     */
    private static class Md5FileNameGenerator implements FileNameGenerator {
        @Override
        public String generate(String resource) {
            // Signed (not positive) BigInteger can't be used
            // for file name.
            int start = resource.lastIndexOf("=");
            if (-1 != start) {
                resource = resource.substring(0, start);
            }

            byte[] md5 = md5(resource.getBytes());
            BigInteger bi = new BigInteger(md5).abs();

            // Base 36 uses the digits and lowercase letters. The absolute value is at most 2^127,
            // so a name has at most 25 characters.
            return bi.toString(36);
        }

        private byte[] md5(byte[] data) {
            byte[] hash = null;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(data);
                hash = md.digest();
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the error is logged and hash stays null.
                L.e(e);
            }
            return hash;
        }
    }

    /**
     * Implemented by callers of the display and load methods. Either method may be skipped
     * entirely if the load is cancelled.
     */
    public interface BitmapLoadCallback {
        void onLoadComplete(Bitmap loadedImage);

        void onLoadFailed();
    }

    /**
     * A shared fixed pool of up to 300 threads that runs the FileCache path lookups for both
     * displayImage and loadSized. Threads are created as tasks arrive.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(300);

    /**
     * Disk caching only. EXIF orientation is applied, and there are no placeholder drawables, so a
     * failure leaves the view blank.
     */
    public static DisplayImageOptions defaultOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.resetViewBeforeLoading(true);
        builder.considerExifParams(true);
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, so a 1000 x 1000 bitmap
        // takes about 2 MB.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // Decodes with an integer sample factor that shrinks the image toward the target view
        // size.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        return builder.build();
    }

    /**
     * memory and disk go to cacheInMemory and cacheOnDisk in that order, and rounded adds a RoundedBitmapDisplayer(10).
     */
    public static DisplayImageOptions buildOptions(boolean rounded, boolean memory, boolean disk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(memory);
        builder.cacheOnDisk(disk);
        builder.resetViewBeforeLoading(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);

        // No placeholder or fail drawables are set in either case.
        if (rounded) {
            builder.displayer(new RoundedBitmapDisplayer(10));
        }

        return builder.build();
    }


    /**
     * The opposite of defaultOptions: memory caching only, so the image is decoded again from its
     * source once the memory cache evicts it.
     */
    public static DisplayImageOptions memoryOnlyOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(false);
        builder.resetViewBeforeLoading(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.considerExifParams(true);
        return builder.build();
    }

    public static DisplayImageOptions defaultAppOptions() {
        // Circular app icon with default_app for empty or failed loads and loading_icon_size shown
        // while loading.
        return circleOptions(R.mipmap.default_app, R.mipmap.loading_icon_size);
    }

    public static DisplayImageOptions orgIconOptions() {
        return circleOptions(R.mipmap.icon_org, R.mipmap.icon_org);
    }

    /**
     * Unrounded chat image with no_photo for empty and failed loads and a separate loading
     * placeholder. No bitmap config or scale type is set, so the library defaults apply.
     */
    public static DisplayImageOptions chatPhotoOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);

        builder.showImageForEmptyUri(R.mipmap.no_photo);
        builder.showImageOnLoading(R.mipmap.loading_chat_size);
        builder.showImageOnFail(R.mipmap.no_photo);

        return builder.build();
    }

    /**
     * Same layout as chatPhotoOptions, using the dropbox placeholder for empty and failed loads.
     */
    public static DisplayImageOptions dropboxPhotoOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);

        builder.showImageForEmptyUri(R.mipmap.no_dropbox_photo);
        builder.showImageOnLoading(R.mipmap.loading_chat_size);
        builder.showImageOnFail(R.mipmap.no_dropbox_photo);

        return builder.build();
    }

    /**
     * One icon is used for all three states: empty URI, loading and failure.
     */
    public static DisplayImageOptions beeworksIconOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);

        builder.showImageForEmptyUri(R.mipmap.beeworks_default_icon);
        builder.showImageOnLoading(R.mipmap.beeworks_default_icon);
        builder.showImageOnFail(R.mipmap.beeworks_default_icon);

        return builder.build();
    }

    public static DisplayImageOptions aboutLogoOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);

        builder.showImageForEmptyUri(R.mipmap.about_workplus_logo);
        builder.showImageOnLoading(R.mipmap.about_workplus_logo);
        builder.showImageOnFail(R.mipmap.about_workplus_logo);

        return builder.build();
    }

    public static DisplayImageOptions beeworksImageOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);

        builder.showImageForEmptyUri(R.mipmap.beeworks_default_image);
        builder.showImageOnLoading(R.mipmap.beeworks_default_image);
        builder.showImageOnFail(R.mipmap.beeworks_default_image);

        return builder.build();
    }

    public static DisplayImageOptions defaultPhotoOptions() {
        return photoOptions(R.mipmap.default_photo);
    }

    /**
     * The one resource is used for the loading, empty and fail slots and is drawn as a circle.
     */
    public static DisplayImageOptions photoOptions(int resId) {
        return circleOptions(resId,resId);
    }

    public static DisplayImageOptions circleOptions(int image, int fail) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);


        // -1 marks "no resource" for either slot. A -1 fail sets no loading image instead, and a -1
        // image leaves the empty-uri and fail images unset.
        if (-1 == fail) {
            builder.showImageOnLoading((Drawable) null);
        } else {
            builder.showImageOnLoading(fail);
        }

        if (-1 != image) {
            builder.showImageForEmptyUri(image);
            builder.showImageOnFail(image);
        }

        // A radius of 360 px rounds any square bitmap up to 720 px wide into a full circle.
        builder.displayer(new RoundedBitmapDisplayer(360));

        return builder.build();
    }

    public static DisplayImageOptions roundedCornerOptions(int resId) {
        return roundedCornerOptions(resId,resId);
    }

    /**
     * Follows the -1 rules of circleOptions. Here too, the second argument fills the loading slot.
     */
    public static DisplayImageOptions roundedCornerOptions(int image, int fail) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);


        if (-1 == fail) {
            builder.showImageOnLoading((Drawable) null);
        } else {
            builder.showImageOnLoading(fail);
        }

        if (-1 != image) {
            builder.showImageForEmptyUri(image);
            builder.showImageOnFail(image);
        }

        // 8 px corners, compared with 10 in buildOptions and 360 for circles.
        builder.displayer(new RoundedBitmapDisplayer(8));

        return builder.build();
    }

    /**
     * Plain (uncropped) images kept in memory and on disk, with image for an empty or failed
     * load and loading as the placeholder while it loads. -1 leaves that slot empty, as in
     * circleOptions.
     */
    public static DisplayImageOptions placeholderOptions(int image, int loading) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);

        if (-1 == loading) {
            builder.showImageOnLoading((Drawable) null);
        } else {
            builder.showImageOnLoading(loading);
        }

        if (-1 != image) {
            builder.showImageForEmptyUri(image);
            builder.showImageOnFail(image);
        }

        return builder.build();
    }

    /**
     * Circle avatar with round_default_photo for empty or failed loads and nothing shown while
     * loading.
     */
    public static DisplayImageOptions circleDefaultOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);

        builder.showImageForEmptyUri(R.mipmap.round_default_photo);
        builder.showImageOnLoading((Drawable) null);
        builder.showImageOnFail(R.mipmap.round_default_photo);

        builder.displayer(new RoundedBitmapDisplayer(360));

        return builder.build();
    }

    /**
     * Both caches on, with no placeholders, so marked URLs and failures clear the view.
     */
    public static DisplayImageOptions cachedOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);

        return builder.build();
    }

    /**
     * Builds the same settings as cachedOptions.
     */
    public static DisplayImageOptions cachedOptionsAlt() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);

        return builder.build();
    }

    public static String withFileScheme(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        } else if (s.startsWith("http")) {
            return s;
        } else if (s.startsWith("file:")) {
            return s;
        } else if (s.startsWith("assets:")) {
            return s;
        } else if (s.startsWith("drawable:")) {
            return s;
        } else {
            return "file://" + s;
        }
    }

    /**
     * 将bitmap转为Base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Stays null for a null bitmap or when an IOException is caught.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 100 drops any alpha channel, so transparent pixels come out as
                // opaque colour.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes, and the second close in finally is harmless.
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output; Base64.NO_WRAP would leave
                // them out.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
