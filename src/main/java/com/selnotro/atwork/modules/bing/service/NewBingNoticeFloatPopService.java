/*
 * Shows a floating notice for a bing message over other apps and removes it, driven by intents.
 * show and dismiss start the service with an action, and onStartCommand either builds and adds the
 * notice window or removes it and stops the service. Only one notice window is held, so a new show
 * replaces the old one. The static sShowing flag tracks whether a window is up, which lets dismiss
 * skip starting the service when nothing is shown.
 */
package com.selnotro.atwork.modules.bing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.component.BingNoticeFloatWindow;
import com.selnotro.atwork.modules.bing.util.BingMessageUtils;

/**
 * Shows the floating notice of a new bing or bing reply (BingNoticeFloatWindow) over other apps
 * while the app is in the background, and takes it away again. show and dismiss may be called
 * from any thread: they hand the work to the service, which adds and removes the window on the
 * main thread. Tapping the notice opens its bing.
 */
public class NewBingNoticeFloatPopService extends Service {

    private static final String ACTION_SHOW = "ACTION_SHOW_BING_NOTICE";

    private static final String ACTION_DISMISS = "ACTION_DISMISS_BING_NOTICE";

    private static final String DATA_MESSAGE = "DATA_MESSAGE";

    /**
     * Read by isShowing and dismiss on whatever thread calls them, hence volatile; true from a
     * completed addView until the next removeWindow.
     */
    private static volatile boolean sShowing = false;

    private BingNoticeFloatWindow floatWindow;

    private WindowManager windowManager;

    public static boolean isShowing() {
        return sShowing;
    }

    /**
     * The message is read back with getSerializableExtra in onStartCommand; if the service is
     * already running, another command is simply delivered to it.
     */
    public static void show(PostMessage message) {
        Context context = AtworkApplication.appContext;
        Intent intent = new Intent(context, NewBingNoticeFloatPopService.class);
        intent.setAction(ACTION_SHOW);
        intent.putExtra(DATA_MESSAGE, message);
        context.startService(intent);
    }

    public static void dismiss() {
        // Without a shown notice there is nothing to remove, so the service is not started just to
        // stop itself.
        if (!sShowing) {
            return;
        }
        Context context = AtworkApplication.appContext;
        Intent intent = new Intent(context, NewBingNoticeFloatPopService.class);
        intent.setAction(ACTION_DISMISS);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any intent that is not ACTION_SHOW, a null intent included, falls to the else branch,
        // which removes the window and stops the service; a show whose message extra is missing
        // does nothing and leaves the service running.
        if (null != intent && ACTION_SHOW.equals(intent.getAction())) {
            PostMessage message = (PostMessage) intent.getSerializableExtra(DATA_MESSAGE);
            if (null != message) {
                showWindow(message);
            }
        } else {
            removeWindow();
            stopSelf();
        }
        // The service is not recreated after the system kills it, so a lost notice is not
        // restored.
        return START_NOT_STICKY;
    }

    private void showWindow(final PostMessage message) {
        // From Android 6.0 drawing over other apps needs the overlay permission granted by the
        // user, and addView would fail without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // without the overlay permission only the system notification tells of the bing
            return;
        }
        // Drops any notice already on screen so a second show replaces it instead of stacking
        // windows.
        removeWindow();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier
        // versions use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and input keep going to whatever app is underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        floatWindow = new BingNoticeFloatWindow(this);
        floatWindow.setParams(params);
        floatWindow.showMessage(message);
        // The listener captures this message, so a tap opens the bing of the notice that was
        // tapped.
        floatWindow.setOnClickListener(v -> openBing(message));
        windowManager.addView(floatWindow, params);
        // Set only after addView returns, so an add that throws leaves the flag false.
        sShowing = true;

        BingManager.getInstance().getNoticeHider().tryHide();
    }

    /**
     * Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, as there is no activity
     * task to join; afterwards BingManager is asked to clear its notice.
     */
    void openBing(PostMessage message) {
        Intent intent = BingDetailActivity.newIntent(this, BingMessageUtils.getBingId(message));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        BingManager.getInstance().clearNotice();
    }

    private void removeWindow() {
        if (null != floatWindow) {
            View window = floatWindow;
            // The field is cleared before removal so a repeated call finds nothing; removeView
            // runs only while the view is attached, because removing a view the window manager
            // does not hold throws.
            floatWindow = null;
            if (null != window.getParent() || window.isAttachedToWindow()) {
                windowManager.removeView(window);
            }
        }
        // Reset even when no window was held, so the flag is also false after a refused show.
        sShowing = false;
    }

    @Override
    public void onDestroy() {
        // Removes the window so it does not outlive the service when the system destroys it.
        removeWindow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
