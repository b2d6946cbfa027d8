/*
 * Runs a long-lived service that sets up the call helpers and shows or removes a floating call
 * overlay window. Other code calls the static showFloatView and killFloatView, which send local
 * broadcasts. floatViewReceiver turns those broadcasts into addFloatView or removeFloatView, so
 * they only take effect after init has started the service and onCreate has registered the
 * receiver. The overlay is held in a static field shared by every instance. Tapping the overlay
 * removes it and reopens the call screen for the configured SDK.
 */
package com.selnotro.atwork.modules.voip.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ProductType;
import com.selnotro.atwork.infrastructure.utils.ManufacturerUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.component.BaseVoipFloatCallView;
import com.selnotro.atwork.modules.voip.component.WorkplusFloatCallView;
import com.selnotro.atwork.modules.voip.component.qsy.QsyFloatCallView;

import java.util.ArrayList;
import java.util.List;

public class CallService extends Service implements View.OnClickListener {

    private WindowManager windowManager;
    /**
     * Static, so it outlives a single service instance; null means no overlay is held, and
     * removeFloatView resets it to null only after a successful removal.
     */
    private static BaseVoipFloatCallView floatCallView;

    /**
     * Registered in onCreate and unregistered in onDestroy; any action other than the two overlay
     * actions is ignored.
     */
    private BroadcastReceiver floatViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_show_float_view".equals(action)) {
                addFloatView();
            } else if ("action_kill_float_view".equals(action)) {
                removeFloatView();
            }
        }
    };

    public static void init() {
        Context context = AtworkApplication.appContext;
        // Repeat calls reach the running service's onStartCommand rather than creating a second
        // instance.
        context.startService(new Intent(context, CallService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context applicationContext = getApplicationContext();

        // The QSY call controller is set up only when calls are enabled and QSY is the configured
        // SDK; other SDK types skip it.
        if (AppConfig.voipEnabled && ProductType.QSY == AppConfig.voipSdkType) {
            VoipCallController.getInstance().init(applicationContext, FilePaths.getInstance().getVoipDir());
        }

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // The calls to this user come as meeting notices over the IM link.
        VoipCallHelper.getInstance().init(applicationContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_show_float_view");
        intentFilter.addAction("action_kill_float_view");
        // Local broadcasts stay inside this process, so showFloatView and killFloatView need no
        // exported receiver, and broadcasts sent before this registration are simply lost.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(floatViewReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(floatViewReceiver);
        // Removes the overlay as well so the window is not left attached after the service is
        // gone.
        removeFloatView();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, which runs onCreate again
        // and re-registers the receiver.
        return START_STICKY;
    }

    public static void showFloatView() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("action_show_float_view"));
    }

    public static void killFloatView() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("action_kill_float_view"));
    }

    private void addFloatView() {
        // An overlay that is already shown is left as is, so repeated show broadcasts do not stack
        // windows.
        if (floatCallView != null && floatCallView.isShown()) {

        } else {
            // wm的布局参数,全局窗口
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            createFloatView();
            // The service itself handles taps on the overlay; see onClick.
            floatCallView.setOnClickListener(this);

            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();


            // The window type is chosen by device maker and API level, with TYPE_SYSTEM_ALERT as
            // the fallback for all other devices.
            if (ManufacturerUtils.isXiaomi()) {
                if (Build.VERSION.SDK_INT >= 19) {
                    wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else if (ManufacturerUtils.isVivo()) {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                // This branch also sets the shared flag that isFloatWindowAllowed reports.
                BaseVoipFloatCallView.isVivo = true;
            } else if (ManufacturerUtils.isOppo()) {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            wmParams.format = PixelFormat.RGBA_8888;
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wmParams.gravity = Gravity.TOP | Gravity.LEFT;
            // With TOP|LEFT gravity, x is set to the full display width and y to half the height,
            // so a 1080 by 1920 display gives x 1080 and y 960, the right edge at mid height.
            wmParams.x = width;
            wmParams.y = height / 2;
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The view receives the same params object that is then passed to addView.
            floatCallView.setParams(wmParams);

            windowManager.addView(floatCallView, wmParams);
        }
    }

    private void createFloatView() {
        if (ProductType.QSY == AppConfig.voipSdkType) {
            floatCallView = new QsyFloatCallView(this);
        } else
            floatCallView = new WorkplusFloatCallView(this);
    }

    private void removeFloatView() {
        try {
            if (floatCallView != null) {
                // If removeView throws, the exception is only printed and floatCallView keeps its
                // reference, so addFloatView then decides by isShown.
                windowManager.removeView(floatCallView);
                floatCallView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isFloatWindowAllowed() {
        return BaseVoipFloatCallView.isVivo;
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/voip/service/CallService", "onClick",
                "onClick(Landroid/view/View;)V");
        // The overlay is removed first so it does not stay on top of the call screen being opened.
        removeFloatView();

        Intent intent = null;
        if (ProductType.QSY == AppConfig.voipSdkType) {
            intent = QsyCallActivity.newIntent(AtworkApplication.appContext);
            // Any SDK type other than QSY opens the Agora screen; both branches mark the start as
            // coming from outside the call screen.
            intent.putExtra("extra_start_from_outside", true);
        } else {
            intent = AgoraCallActivity.newIntent(AtworkApplication.appContext);
            intent.putExtra("extra_start_from_outside", true);
        }
        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
