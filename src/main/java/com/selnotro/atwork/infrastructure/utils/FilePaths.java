package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.os.Environment;

import com.selnotro.atwork.infrastructure.BaseApplication;

import java.io.File;

/**
 * The app's directories. Everything lives under one root, {@code <files dir>/ROOT_DIR_NAME/}, where
 * the files dir is the app's external files dir, or its internal one when no external storage is
 * mounted. Directories that take a user id belong to that user; the others are shared by all
 * users. Every directory getter creates the directory and returns its path ending with a
 * separator, so callers append file names directly.
 */
public class FilePaths {

    /**
     * Name of the root directory under the files dir (AppConstants.ROOT_DIR_NAME names the same).
     */
    public static final String ROOT_DIR_NAME = "atwork";

    /**
     * The app's private data directory (parent of its internal files dir).
     */
    public static final String BASE_DIR = null == BaseApplication.appContext
            ? "" : BaseApplication.appContext.getFilesDir().getParent();

    private static final FilePaths INSTANCE = new FilePaths();

    public static FilePaths getInstance() {
        return INSTANCE;
    }

    /**
     * True when the path lies inside the app's own directories, which the file provider serves.
     */
    public static boolean isProviderPath(String path) {
        if (StringUtils.isEmpty(path) || null == BaseApplication.appContext) {
            return false;
        }
        Context context = BaseApplication.appContext;
        String absolute = new File(path).getAbsolutePath();
        File external = context.getExternalFilesDir(null);
        return absolute.startsWith(context.getFilesDir().getAbsolutePath())
                || (null != external && absolute.startsWith(external.getAbsolutePath()));
    }

    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String dirPath = file.getAbsolutePath();
        return dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    }

    private static File filesDir(Context context) {
        Context app = null == context ? BaseApplication.appContext : context.getApplicationContext();
        if (null == app) {
            app = context;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = app.getExternalFilesDir(null);
            if (null != external) {
                return external;
            }
        }
        return app.getFilesDir();
    }

    private String root(Context context) {
        return dir(new File(filesDir(context), ROOT_DIR_NAME).getAbsolutePath());
    }

    /**
     * The root every app directory lies under.
     */
    public String getRootPath() {
        return root(null);
    }

    /**
     * A root in internal storage, for files that must not go to external storage.
     */
    public String getInternalDir() {
        return dir(new File(BaseApplication.appContext.getFilesDir(), ROOT_DIR_NAME).getAbsolutePath());
    }

    /**
     * Where encrypted copies of files are kept.
     */
    public String getEncryptedDirPath() {
        return dir(getRootPath() + "encrypt");
    }

    /**
     * Joins a directory and a file name: ("/a/download", "x.doc") gives "/a/download/x.doc".
     */
    public String getFilePath(String dirPath, String fileName) {
        return new File(dirPath, fileName).getPath();
    }

    /**
     * Files received in chats and downloaded.
     */
    public String getFilePath(Context context) {
        return dir(root(context) + "file");
    }

    public String getFileCachePath(Context context) {
        return dir(root(context) + "cache" + File.separator + "file");
    }

    public String getVoiceDir(Context context) {
        return dir(root(context) + "voice");
    }

    public String getImageDirPath(Context context) {
        return dir(root(context) + "image");
    }

    /**
     * Recorded and received videos.
     */
    public String getVideoDir(Context context) {
        return dir(root(context) + "video");
    }

    /**
     * Videos recorded into the device's shared movies directory, where other apps see them.
     */
    public String getCommonVideoDirPath() {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return dir(new File(movies, ROOT_DIR_NAME).getAbsolutePath());
    }

    public String getEmailPath(Context context) {
        return dir(root(context) + "email");
    }

    public String getOrgFilePath(Context context, String orgCode) {
        return dir(root(context) + "org" + File.separator + orgCode);
    }

    /**
     * Working directory of the voice/video call engine.
     */
    public String getVoipDir() {
        return dir(getRootPath() + "voip");
    }

    public String getVoipLogPath() {
        return getVoipDir() + "voip.log";
    }

    /**
     * Start-page ad media that is ready to show, per domain and ad type.
     */
    public String getAdvertisementReservePath(String domainId, String type) {
        return dir(getRootPath() + "ad" + File.separator + domainId + File.separator + type);
    }

    /**
     * Ad media while it downloads, per domain and ad type.
     */
    public String getAdvertisementTmpPath(String domainId, String type) {
        return dir(getRootPath() + "ad_tmp" + File.separator + domainId + File.separator + type);
    }

    /**
     * The user's own directory; the per-user directories below lie in it.
     */
    public String getUserDir(String userId) {
        return dir(getRootPath() + userId);
    }

    public String getUserFilePath(String userId) {
        return dir(getUserDir(userId) + "file");
    }

    /**
     * Images the user saved; the path contains ROOT_DIR_NAME, e.g. ".../atwork/u1/img/".
     */
    public String getImageDir(String userId) {
        return dir(getUserDir(userId) + "img");
    }

    public String getImageCachePath(String userId) {
        return dir(getUserDir(userId) + "cache" + File.separator + "img");
    }

    /**
     * Cached images kept apart from the normal image cache, which they outlive.
     */
    public String getImageReserveCachePath(String userId) {
        return dir(getUserDir(userId) + "cache" + File.separator + "img_reserve");
    }

    /**
     * Downloads (app packages) inside a user directory.
     */
    public String getUserDownloadDir(String userDir) {
        return dir(new File(userDir, "download").getAbsolutePath());
    }

    /**
     * Where the user's downloaded app packages go: the download directory of the user's dir.
     */
    public String getApkDirectory(String userId) {
        return getUserDownloadDir(getUserDir(userId));
    }
}
