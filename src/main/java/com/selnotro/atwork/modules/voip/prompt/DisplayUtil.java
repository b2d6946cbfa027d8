package com.selnotro.atwork.modules.voip.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.voip.meeting.listener.DialogActionListener;

import java.util.List;

/**
 * Sizes and dialogs of the Tang call screen: dp to pixels, the confirm and list dialogs, and the
 * one-time hint that more videos are a swipe away.
 */
public class DisplayUtil {

    private static final String PREFS = "voip_prompt";

    private static final String KEY_SWIPE_PROMPT_SHOWN = "swipe_prompt_shown";

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The swipe hint was shown (and tapped away) once already.
     */
    public static boolean isPromptShown(Context context) {
        return prefs(context).getBoolean(KEY_SWIPE_PROMPT_SHOWN, false);
    }

    /**
     * Shows the swipe hint over the call screen; a tap on it closes it for good.
     */
    public static void showPrompt(Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.tangsdk_prompt_layout, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        view.setOnClickListener(PromptClickListener.create(dialog, activity));
        dialog.show();
    }

    static void onPromptClicked(AlertDialog dialog, Context context, View view) {
        prefs(context).edit().putBoolean(KEY_SWIPE_PROMPT_SHOWN, true).apply();
        dialog.dismiss();
    }

    /**
     * A dialog with the message and an OK button; a null cancel text shows the default one.
     */
    public static void showConfirmDialog(String title, String message, String okText, String cancelText, Context context,
                                         DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
                                         boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(null != cancelText ? cancelText : context.getString(R.string.cancel), cancelListener)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * A dialog listing the items; the listener hears which one was tapped.
     */
    public static void showListDialog(String title, List<String> items, Context context, final DialogActionListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogButton((Dialog) dialog, which);
                    }
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
