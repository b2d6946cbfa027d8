package com.selnotro.atwork.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Soft keyboard, click throttling, permission dialogs, and the small text helpers of the input
 * and list views.
 */
public class KeyboardUtil {

    /**
     * How an @-everyone mention travels in a message; the input shows the localized form.
     */
    public static final String AT_ALL_WIRE_TEXT = "@全部人员";

    private static long sLastClickTime = 0;

    /**
     * True when the previous call came less than intervalMillis ago, so a double tap acts once.
     * A call that returns false becomes the new reference time.
     */
    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        if (0 != sLastClickTime && now - sLastClickTime < intervalMillis) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        if (null == activity) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (null == focus) {
            focus = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, focus);
    }

    public static void hideKeyboard(WeakReference<Activity> activityReference) {
        hideKeyboard(null == activityReference ? null : activityReference.get());
    }

    public static void hideKeyboard(View view) {
        if (null != view) {
            hideKeyboard(view.getContext(), view);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (null == context || null == view) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showKeyboard(Context context, View view) {
        if (null == context || null == view) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A dialog saying the app needs the permission and where to grant it; the button opens the
     * app's settings. Not shown yet.
     */
    public static CommonAlertDialog createPermissionDialog(final Context context, String permission) {
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.setTitleText(context.getString(R.string.permission_denied_title));
        dialog.setContentText(context.getString(R.string.permission_denied_content,
                context.getString(R.string.app_name), context.getString(getPermissionNameRes(permission))));
        dialog.setRightButtonText(context.getString(R.string.permission_go_to_settings));
        dialog.setPositiveListener(dialogCallbacks -> CameraUtil.openAppSettings(context));
        return dialog;
    }

    public static void showPermissionDenied(Context context, String permission) {
        if (null == context) {
            return;
        }
        createPermissionDialog(context, permission).show();
    }

    /**
     * The readable name of a permission (its group) for the dialogs.
     */
    static int getPermissionNameRes(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return R.string.permission_name_camera;
        }
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return R.string.permission_name_microphone;
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return R.string.permission_name_storage;
        }
        if (Manifest.permission.READ_PHONE_STATE.equals(permission) || Manifest.permission.CALL_PHONE.equals(permission)) {
            return R.string.permission_name_phone;
        }
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            return R.string.permission_name_location;
        }
        if (Manifest.permission.READ_CONTACTS.equals(permission) || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            return R.string.permission_name_contacts;
        }
        return R.string.permission_name_other;
    }

    /**
     * The last message as one line for the conversation list and notifications: line breaks
     * become spaces and surrounding blanks go.
     */
    public static String formatSessionText(ChatSession session, String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        return text.replaceAll("[\\r\\n]+", " ").trim();
    }

    /**
     * The session's name, or its id while it has none.
     */
    public static String getSessionTitle(ChatSession session) {
        return StringUtils.isEmpty(session.name) ? session.identifier : session.name;
    }

    /**
     * The label of a profile field: its alias when set, else the name the organization gives it,
     * else its property key.
     */
    public static String getSchemaName(ContactInfoItem schema) {
        if (!StringUtils.isEmpty(schema.mAlias)) {
            return schema.mAlias;
        }
        return StringUtils.isEmpty(schema.mName) ? schema.mProperty : schema.mName;
    }

    /**
     * The title of the app screen on one line.
     */
    public static String formatTitle(String title) {
        return null == title ? "" : title.replaceAll("\\s+", " ").trim();
    }

    /**
     * Turns the localized @-everyone mention of the input into the form messages carry.
     */
    public static String replaceAtAll(String text) {
        String localized = "@" + BaseApplication.appContext.getString(R.string.at_all_group);
        return null == text ? null : text.replace(localized, AT_ALL_WIRE_TEXT);
    }

    /**
     * The mention text drawn as a bitmap in the input's size and the mention colour, for an
     * ImageSpan that moves and deletes as one piece.
     */
    public static Bitmap createAtBitmap(Context context, String atText) {
        if (StringUtils.isEmpty(atText)) {
            return null;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtils.spToPx(context, 16));
        paint.setColor(ContextCompat.getColor(context, R.color.common_blue_bg));
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(atText));
        int height = metrics.descent - metrics.ascent;
        if (0 >= width || 0 >= height) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(atText, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * Names of the app packages the user downloaded; null when there are none yet.
     */
    public static String[] getApkFileNames(Context context) {
        String dir = FilePaths.getInstance().getApkDirectory(AccountManager.getInstance().getLoginUserId(context));
        return new File(dir).list();
    }
}
