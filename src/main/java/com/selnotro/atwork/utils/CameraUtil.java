package com.selnotro.atwork.utils;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.cordova.TicketTokenRequester;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.app.enums.ScreenMode;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileProviderUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Hands work to other apps and the system: the camera, the dialer, messages, mail, installed
 * apps, file viewers and the app's settings page.
 */
public class CameraUtil {

    private static final String TAG = "CameraUtil";

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Opens the system page of this app's settings (where its permissions are granted).
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    /**
     * Starts the camera app writing a photo to a new file in the image directory; the photo
     * comes back to the fragment's onActivityResult under requestCode. Returns the file's path.
     */
    public static String takePhoto(Fragment fragment, int requestCode) {
        Context context = fragment.getActivity();
        File photo = new File(FilePaths.getInstance().getImageDirPath(context), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getFileUri(context, photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
        return photo.getAbsolutePath();
    }

    public static void callPhone(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens a new message to the number, with body as its text when given.
     */
    public static void sendSms(Context context, String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        if (!StringUtils.isEmpty(body)) {
            intent.putExtra("sms_body", body);
        }
        start(context, intent);
    }

    public static void sendEmail(Context context, String email) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /**
     * Opens the file with an app that can view it. mimeType may be null; the type then comes from
     * the file's extension, and any type is offered when that is unknown too.
     */
    public static void openFile(Context context, String path, String mimeType) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        String type = StringUtils.isEmpty(mimeType) || !mimeType.contains("/") ? getMimeType(path) : mimeType;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProviderUtils.getFileUri(context, file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, context.getString(R.string.open_with)));
    }

    /**
     * Hands the app package to the system installer.
     */
    public static void installApk(Context context, String apkPath) {
        if (StringUtils.isEmpty(apkPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProviderUtils.getFileUri(context, new File(apkPath)), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /**
     * Starts an installed app by its package; false (with a toast) when it cannot be started.
     * newTask starts it in its own task.
     */
    public static boolean openInstalledApp(Context context, String packageName, boolean newTask, Object app) {
        Intent intent = StringUtils.isEmpty(packageName) ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == intent) {
            ToastUtils.showToast(context.getString(R.string.tip_app_not_installed));
            return false;
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return start(context, intent);
    }

    /**
     * Opens an app of the app list: a light app in the web container (at its access endpoint, with
     * a login ticket when it signs in through CAS), a system app at its screen.
     */
    public static void openApp(Context context, App app) {
        openApp(context, app, null);
    }

    /**
     * url, when given, is the page of the light app to open instead of its access endpoint.
     */
    public static void openApp(final Context context, App app, String url) {
        if (app instanceof SystemApp) {
            openApp(context, (SystemApp) app);
            return;
        }
        if (!(app instanceof LightApp)) {
            return;
        }
        LightApp lightApp = (LightApp) app;
        final String target = resolveUrl(StringUtils.isEmpty(url) ? getLightAppUrl(lightApp) : url);
        if (StringUtils.isEmpty(target)) {
            ToastUtils.showToast(context.getString(R.string.no_app_to_open));
            return;
        }
        final WebViewControlAction action = WebViewControlAction.newAction()
                .setUrl(target)
                .setTitle(lightApp.mAppName)
                .setLightApp(lightApp)
                .setFullScreen(ScreenMode.FullScreen == lightApp.screenMode);
        if (!lightApp.isCasEnabled()) {
            start(context, WebViewActivity.createIntent(context, action));
            return;
        }
        new TicketTokenRequester(context).requestTicket(new TicketTokenRequester.TicketCallback() {
            @Override
            public void onTicket(String ticket) {
                action.setUrl(target + (target.contains("?") ? "&" : "?") + "ticket=" + Uri.encode(ticket));
                start(context, WebViewActivity.createIntent(context, action));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorType.App, errorCode, errorMsg);
            }
        });
    }

    /**
     * A system app: targetUrl is a web page or the action of the screen to start.
     */
    public static void openApp(Context context, SystemApp app) {
        String target = app.targetUrl;
        if (StringUtils.isEmpty(target)) {
            ToastUtils.showToast(context.getString(R.string.no_app_to_open));
            return;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            start(context, WebViewActivity.createIntent(context, WebViewControlAction.newAction().setUrl(target).setTitle(app.mAppName)));
            return;
        }
        Intent intent = target.contains(":") ? new Intent(Intent.ACTION_VIEW, Uri.parse(target)) : new Intent(target);
        start(context, intent);
    }

    /**
     * The light app's page for this device (ANDROID, else MOBILE endpoint), else its home page.
     */
    private static String getLightAppUrl(LightApp app) {
        if (null != app.accessEndpoints) {
            String url = app.accessEndpoints.get("ANDROID");
            if (StringUtils.isEmpty(url)) {
                url = app.accessEndpoints.get("MOBILE");
            }
            if (!StringUtils.isEmpty(url)) {
                return url;
            }
        }
        return app.homeUrl;
    }

    /**
     * An address without a scheme is a path on the app's server.
     */
    private static String resolveUrl(String url) {
        if (StringUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return AppConfig.API_URL + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * Sets the unread count shown on the launcher icon where the launcher reads it from the
     * notification (MIUI's extraNotification.setMessageCount); elsewhere nothing changes.
     */
    public static void setBadgeCount(Notification notification, int count) {
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            LogUtil.e(TAG, "no launcher badge on this system: " + e);
        }
    }

    /**
     * MIME type from the file's extension, "*&#47;*" when unknown.
     */
    static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (0 <= dot && dot < path.length() - 1) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ENGLISH));
            if (null != type) {
                return type;
            }
        }
        return "*/*";
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context.getString(R.string.no_app_to_open));
            return false;
        }
    }
}
