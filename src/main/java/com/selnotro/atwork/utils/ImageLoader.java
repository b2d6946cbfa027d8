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
import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.e.a.b.e_2;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.url.UrlConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.utils.img.AppImageDownloader;
import com.selnotro.atwork.utils.img.ImageDiskCache;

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

    public static void initialize(Context context) {
        // Must run before the builder is filled in, because the builder reads diskCache directly.
        // Paths come from the current login user, so calling initialize again after a user change
        // switches to that user's cache directories.
        initDiskCache(context);
        e_2.a_2 builder = new e_2.a_2(context);
        builder.ij(5);
        builder.a(memoryCache);
        builder.ik(MEMORY_CACHE_SIZE);
        builder.il(50 * 1024 * 1024); // 50 Mb
        builder.a(diskCache);
        builder.anv();
        builder.a(new AppImageDownloader(context));
        builder.ii(5);

        e_2 config = builder.anw();
        imageLoader = d_2.anq();
        if (imageLoader.anr()) {
            imageLoader.destroy();
        }
        imageLoader.a(config);
    }

    private static void initDiskCache(Context context) {
        final File cacheFiles = new File(FilePaths.getInstance().getImageCachePath(AccountManager.getInstance().getLoginUserId(context)));
        File reserveCacheFiles = new File(FilePaths.getInstance().getImageReserveCachePath(AccountManager.getInstance().getLoginUserId(context)));
        // 30L * 24 * 60 * 60 = 2,592,000 seconds.
        diskCache = new ImageDiskCache(cacheFiles, reserveCacheFiles, fileNameGenerator, 30L * 24 * 60 * 60);//cache 30 days
    }

    static final int MAX_MEMORY = (int)(Runtime.getRuntime().maxMemory());

    /**
     * One seventh of the max heap, and the same figure sizes the memory cache object. A 256 MB
     * heap (268,435,456 bytes) gives 38,347,922 bytes.
     */
    private static final int MEMORY_CACHE_SIZE = MAX_MEMORY / 7;
    private static final com.e.a.a.b.a.b_2 memoryCache = new com.e.a.a.b.a.b_2(MEMORY_CACHE_SIZE);
    private static ImageDiskCache diskCache;
    private static d_2 imageLoader = d_2.anq();
    private static Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    /**
     * Only key presence matters; every stored value is true. Nothing here ever removes an entry,
     * so a mark lasts for the life of the process.
     */
    private static HashMap<String, Boolean> markedUrls = new HashMap<>();

    public static void markUrl(String url) {
        markedUrls.put(url, true);
    }

    public static boolean isUrlMarked(String url) {
        return markedUrls.containsKey(url);
    }

    public static void displayImage(String url, ImageView imageView, c_2 options) {
        displayImage(url, imageView, options, null);
    }

    public static void displayImage(String url, final ImageView imageView, c_2 options, BitmapLoadCallback callback) {

        // A null url, or an http URL marked earlier, is never fetched; the view gets the options'
        // drawable straight away. options must be non-null on this path. Marked non-http URLs
        // still load.
        boolean invalid = url == null || (url.startsWith("http") && isUrlMarked(url));
        if (invalid) {
            Drawable noPhoto = options.c(imageView.getResources());
            imageView.setImageDrawable(noPhoto);
        } else {
            String uri = withFileScheme(url);

            if (uri.startsWith("file://")) {
                // A fresh random tag per request lets the async result tell whether this view has
                // since been given a newer request. When the result is dropped, the callback is
                // never called.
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
                // Covers http, assets:, drawable: and empty strings, and "file:" prefixes without
                // the double slash. These skip the cache lookup.
                displayUri(imageView, uri, options, callback);
            }

        }
    }


    /**
     * callback may be null. Only failure and completion reach it; the other two events are
     * ignored.
     */
    public static void displayUri(ImageView imageView, String uri, c_2 options, BitmapLoadCallback callback) {
        imageLoader.a(uri, imageView, options,
                new com.e.a.b.f.a_2() {
                    @Override
                    public void c(String imageUri, View view) {

                    }

                    @Override
                    public void a(String imageUri, View view, com.e.a.b.a.b_2 failReason) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                    }

                    @Override
                    public void a(String imageUri, View view, Bitmap loadedImage) {
                        if (callback != null) {
                            callback.onLoadComplete(loadedImage);
                        }
                    }

                    @Override
                    public void d(String imageUri, View view) {

                    }
                });
    }

    public static Bitmap loadBitmapSync(String uri) {
        return imageLoader.ke(uri);
    }

    public static Bitmap loadBitmapSync(String uri, c_2 options) {
        return imageLoader.a(uri, options);
    }


    public static void displayFormatted(String url, ImageView imageView, c_2 options) {
        displayFormatted(url, imageView, options, null);
    }

    public static void displayFormatted(String url, ImageView imageView, c_2 options, BitmapLoadCallback callback) {
       displayImage(formatUrl(url), imageView, options, callback);
    }

    /**
     * A null or empty url becomes "". If AccountManager has no instance, the url is returned
     * unformatted. The access token is placed into the URL through the configured format.
     */
    public static String formatUrl(String url) {
        if(AccountManager.getInstance() != null) {
            url = !TextUtils.isEmpty(url) ? String.format(ApiConfig.getInstance().getImageUrlFormat(), url, AccountManager.getInstance().getAccessToken(AtworkApplication.appContext)) : "";
        }
        return url;
    }

    public static void displayAuto(String url, ImageView imageview, c_2 options, BitmapLoadCallback callback){
        // url must be non-null. Anything not starting with "http", local paths included, is
        // resolved against the base URL.
        if(url.startsWith("http")){
            displayImage(url, imageview, options, callback);
        }else{
            displayRelative(url,imageview, options, callback);
        }
    }


    public static void displayRelative(String name, ImageView imageView, c_2 options, BitmapLoadCallback callback){
        StringBuffer sbUrl = new StringBuffer();
        // Plain concatenation: name must carry any separator the base URL lacks.
        sbUrl.append(UrlConfig.getInstance().getBaseUrl()).append(name);
        displayImage(sbUrl.toString(), imageView, options, callback);
    }

    public static void loadRelative(String name,c_2 options, BitmapLoadCallback callback){
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(UrlConfig.getInstance().getBaseUrl()).append(name);
        loadSized(sbUrl.toString(),null,options,callback);
    }
    public static void loadFormatted(String url,c_2 options, BitmapLoadCallback callback) {
        // With no AccountManager instance nothing is loaded and callback is never called.
        if(AccountManager.getInstance() != null) {
            url = !TextUtils.isEmpty(url) ? String.format(ApiConfig.getInstance().getImageUrlFormat(), url, AccountManager.getInstance().getAccessToken(AtworkApplication.appContext)) : "";
            loadSized(url, null, options, callback);
        }
    }

    public static void loadFormatted(String url,BitmapLoadCallback callback) {
        loadFormatted(url, null, callback);
    }

    public static void loadSized(final String url, final com.e.a.b.a.e size, final c_2 options, final BitmapLoadCallback callback) {
        final String uri = withFileScheme(url);

        // No staleness check is needed here, because no view receives the result.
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
                    loadSizedResolved(size, options, "file://" + path, callback);
                }
            }.executeOnExecutor(threadPool, new Void[0]);
        } else {
            loadSizedResolved(size, options, uri, callback);
        }
    }

    /**
     * size may be null; loadRelative and loadFormatted always pass null.
     */
    public static void loadSizedResolved(com.e.a.b.a.e size, c_2 options, String uri,
                                          final BitmapLoadCallback callback) {
        imageLoader.a(uri, size, options, new com.e.a.b.f.a_2() {
            @Override
            public void c(String imageUri, View view) {
            }

            @Override
            public void a(String imageUri, View view, com.e.a.b.a.b_2 failReason) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onLoadComplete(loadedImage);
                }
            }

            @Override
            public void d(String imageUri, View view) {
            }
        });
    }

    public static void loadPlain(String resource, final BitmapLoadCallback callback) {
        imageLoader.a(resource, new com.e.a.b.f.a_2() {
            @Override
            public void c(String imageUri, View view) {
            }

            @Override
            public void a(String imageUri, View view, com.e.a.b.a.b_2 failReason) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onLoadComplete(loadedImage);
                }
            }

            @Override
            public void d(String imageUri, View view) {
            }
        });
    }

    private static class Md5FileNameGenerator implements com.e.a.a.a.b.a_2 {
        @Override
        public String kh(String resource) {
            // Signed (not positive) BigInteger can't be used
            // for file name.
            int start = resource.lastIndexOf("=");
            if (-1 != start) {
                resource = resource.substring(0, start);
            }

            byte[] md5 = md5(resource.getBytes());
            BigInteger bi = new BigInteger(md5).abs();

            // A 16-byte digest in base 36 gives at most 25 characters.
            return bi.toString(36);
        }

        private byte[] md5(byte[] data) {
            byte[] hash = null;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(data);
                hash = md.digest();
            } catch (NoSuchAlgorithmException e) {
                com.e.a.c.c.e(e);
            }
            return hash;
        }
    }

    public interface BitmapLoadCallback {
        void onLoadComplete(Bitmap loadedImage);

        void onLoadFailed();
    }

    /**
     * Shared by the file lookups in displayImage and loadSized. A fixed pool adds a new thread per
     * task until it has 300.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(300);

    public static c_2 defaultOptions() {
        c_2.a_2 builder = new c_2.a_2();
        builder.eK(false);
        builder.eL(true);
        builder.eJ(true);
        builder.eM(true);
        builder.a(Bitmap.Config.RGB_565);
        builder.a(com.e.a.b.a.d.IN_SAMPLE_INT);
        return builder.anp();
    }

    /**
     * memory and disk go to eK and eL in that order, and rounded adds b_2(10).
     */
    public static c_2 buildOptions(boolean rounded, boolean memory, boolean disk) {
        c_2.a_2 builder = new c_2.a_2();
        builder.eK(memory);
        builder.eL(disk);
        builder.eJ(true);
        builder.a(Bitmap.Config.RGB_565);
        builder.a(com.e.a.b.a.d.IN_SAMPLE_INT);

        if (rounded) {
            builder.a(new com.e.a.b.c.b_2(10));
        }

        return builder.anp();
    }


    public static c_2 memoryOnlyOptions() {
        c_2.a_2 builder = new c_2.a_2();
        builder.eK(true);
        builder.eL(false);
        builder.eJ(true);
        builder.a(Bitmap.Config.RGB_565);
        builder.a(com.e.a.b.a.d.IN_SAMPLE_INT);
        builder.eM(true);
        return builder.anp();
    }

    public static c_2 defaultAppOptions() {
        return circleOptions(R.mipmap.default_app, R.mipmap.loading_icon_size);
    }

    public static c_2 orgIconOptions() {
        return circleOptions(R.mipmap.icon_org, R.mipmap.icon_org);
    }

    public static c_2 chatPhotoOptions() {

        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);

        builder.ig(R.mipmap.no_photo);
        builder.if_(R.mipmap.loading_chat_size);
        builder.ih(R.mipmap.no_photo);

        return builder.anp();
    }

    public static c_2 dropboxPhotoOptions() {

        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);

        builder.ig(R.mipmap.no_dropbox_photo);
        builder.if_(R.mipmap.loading_chat_size);
        builder.ih(R.mipmap.no_dropbox_photo);

        return builder.anp();
    }

    public static c_2 beeworksIconOptions() {

        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);

        builder.ig(R.mipmap.beeworks_default_icon);
        builder.if_(R.mipmap.beeworks_default_icon);
        builder.ih(R.mipmap.beeworks_default_icon);

        return builder.anp();
    }

    public static c_2 aboutLogoOptions() {

        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);

        builder.ig(R.mipmap.about_workplus_logo);
        builder.if_(R.mipmap.about_workplus_logo);
        builder.ih(R.mipmap.about_workplus_logo);

        return builder.anp();
    }

    public static c_2 beeworksImageOptions() {

        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);

        builder.ig(R.mipmap.beeworks_default_image);
        builder.if_(R.mipmap.beeworks_default_image);
        builder.ih(R.mipmap.beeworks_default_image);

        return builder.anp();
    }

    public static c_2 defaultPhotoOptions() {
        return photoOptions(R.mipmap.default_photo);
    }

    public static c_2 photoOptions(int resId) {
        return circleOptions(resId,resId);
    }

    public static c_2 circleOptions(int image, int fail) {

        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);


        // -1 marks "no resource" for either slot. A -1 fail calls d(null) instead of if_, and a -1
        // image leaves both ig and ih unset.
        if (-1 == fail) {
            builder.d(null);
        } else {
            builder.if_(fail);
        }

        if (-1 != image) {
            builder.ig(image);
            builder.ih(image);
        }

        builder.a(new com.e.a.b.c.b_2(360));

        return builder.anp();
    }

    public static c_2 roundedCornerOptions(int resId) {
        return roundedCornerOptions(resId,resId);
    }

    public static c_2 roundedCornerOptions(int image, int fail) {

        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);


        if (-1 == fail) {
            builder.d(null);
        } else {
            builder.if_(fail);
        }

        if (-1 != image) {
            builder.ig(image);
            builder.ih(image);
        }

        builder.a(new com.e.a.b.c.b_2(8));

        return builder.anp();
    }

    public static c_2 circleDefaultOptions() {

        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);

        builder.ig(R.mipmap.round_default_photo);
        builder.d(null);
        builder.ih(R.mipmap.round_default_photo);

        builder.a(new com.e.a.b.c.b_2(360));

        return builder.anp();
    }

    public static c_2 cachedOptions() {
        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);

        return builder.anp();
    }

    public static c_2 cachedOptionsAlt() {
        c_2.a_2 builder = new c_2.a_2();
        builder.eL(true);
        builder.eK(true);

        return builder.anp();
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

        // A null bitmap yields null, as does an IOException.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG keeps no alpha channel, so transparent areas do not survive. Quality 100 is
                // the maximum.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output.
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
