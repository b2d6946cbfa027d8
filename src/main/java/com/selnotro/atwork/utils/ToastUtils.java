/*
 * Shows one custom, centered toast at a time. Messages are inflated into R.layout.toast, any
 * earlier toast is cancelled, and ToastHideTask is posted on a Handler to cancel the new one after
 * its duration; toast and toastShowing are shared with that task. The broadcast methods only send
 * ACTION_SHOW_TOAST through LocalBroadcastManager, leaving display to whatever receives it.
 */
package com.selnotro.atwork.utils;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.BroadcastActions;

public class ToastUtils {

    static Toast toast = null;

    static boolean toastShowing = false;

    private static Handler hideHandler = null;

    public static void broadcastToastResource(int stringRes){
        broadcastToast(AtworkApplication.getResourceString(stringRes));
    }

    public static void broadcastToast(String message) {
        Intent intent = new Intent(BroadcastActions.ACTION_SHOW_TOAST);
        intent.putExtra(BroadcastActions.EXTRA_TOAST_MESSAGE, message);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void showToastFormat(int stringRes, Object... formatArgs) {
        showToast(AtworkApplication.getResourceString(stringRes, formatArgs));
    }

    public static void showToast(int stringRes) {
        showToast(AtworkApplication.getResourceString(stringRes));
    }

    public static void showToast(String message) {
        try {
            View view = View.inflate(AtworkApplication.appContext, R.layout.toast, null);
            // 同一内容的 toast 正在显示时不重复弹出
            if (toast != null && toastShowing && message.equals(toast.getView().getTag())) {

            } else {
                // Tagging the view with the message lets a later call see that the same text is
                // already showing and skip it.
                view.setTag(message);
                setToastText(message, view, -1);
                showView(view, Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showToast, this skips the duplicate check, sets no tag and is not wrapped in a try
     * block.
     */
    public static void showLongToast(String message) {
        View view = View.inflate(AtworkApplication.appContext, R.layout.toast, null);
        setToastText(message, view, -1);
        showView(view, Toast.LENGTH_LONG);

    }

    private static void showView(View v, int duration) {
        showToastView(v, duration);
    }

    private static void showToastView(View v, int duration) {
        if (toast != null) {
            toast.cancel();
        }

        toast = new Toast(AtworkApplication.appContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(v);

        showToastForDuration(duration);
    }

    private static void showToastForDuration(int duration) {
        // Durations 0 and 1 are Toast.LENGTH_SHORT and LENGTH_LONG and map to 2000 and 3500 ms;
        // negative values also give 2000, and any other value is taken as milliseconds, so 5000
        // shows for five seconds.
        int durationInMS = 2000;

        if (duration == 0) {
            durationInMS = 2000;
        } else if (1 == duration) {
            durationInMS = 3500;
        } else if (duration < 0) {
            durationInMS = 2000;
        } else {
            durationInMS = duration;
        }


        if (durationInMS > 0) {
            toast.show();
            toastShowing = true;
            // The pending hide from an earlier toast is removed first, or it could cancel this
            // toast before its own time; new Handler() binds to the calling thread's Looper, which
            // must exist.
            if (hideHandler != null) {
                hideHandler.removeCallbacks(ToastHideTask.getInstance());
            }
            hideHandler = new Handler();
            hideHandler.postDelayed(ToastHideTask.getInstance(), durationInMS);
        }

    }


    private static void setToastText(String content, View v, int styleInt) {
        TextView textView = (TextView) v.findViewById(R.id.toast_desc);

        textView.setText(content);
    }



}
