/*
 * Keeps the process at higher priority in two ways: a screen receiver that opens KeepAliveActivity
 * when the screen turns off and finishes it when the screen turns on, and helpers that put
 * services into the foreground. The activity is reached through a static weak reference that
 * setActivity fills and finishActivity reads.
 */
package com.selnotro.atwork.services.support;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.ref.WeakReference;

public class KeepAliveManager {

    /**
     * Weak so this static field does not hold a finished activity in memory; get() returns null
     * once it has been collected.
     */
    private static WeakReference<KeepAliveActivity> activityRef = null;

    public static void setActivity(KeepAliveActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static void finishActivity() {
        if (activityRef != null) {
            KeepAliveActivity activity = activityRef.get();
            if (activity != null) {
                // A throw from finish is only printed, so the screen receiver keeps running.
                try {
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * While the screen is off the one-pixel screen keeps the process in the foreground; it
     * closes when the screen comes on. Registered once, on the application context.
     */
    public static void registerScreenReceiver(Context context) {
        // A second call returns at once, so the receiver is registered only once per process.
        if (null != screenReceiver) {
            return;
        }
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    Intent keepAlive = new Intent(context, KeepAliveActivity.class);
                    // Needed because the receiver's context is not an activity.
                    keepAlive.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(keepAlive);
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    finishActivity();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered at run time; the
        // application context ties the registration to the process rather than to the caller.
        context.getApplicationContext().registerReceiver(screenReceiver, filter);
    }

    private static BroadcastReceiver screenReceiver = null;

    /**
     * 通过 startForeground 提升 service 优先级
     * <p>
     * API 18 及以上, 再启动指定的 Service
     */
    public static void startKeepAliveService(Service service, Class<?> keepAliveServiceClass) {
        service.startForeground(1, new Notification());

        // Below API 18 only the foreground call runs.
        if (18 <= Build.VERSION.SDK_INT) {
            service.startService(new Intent(service, keepAliveServiceClass));
        }
    }

    public static void promoteToForegroundAndStop(Service service) {
        // Below API 18 the service neither enters the foreground nor stops.
        if (18 <= Build.VERSION.SDK_INT) {
            service.startForeground(1, new Notification());
            service.stopSelf();
        }
    }


    /**
     * 提升两个 Service 优先级
     */
    public static void promoteServicesToForeground(Service keepForegroundService1, Service keepForegroundService2) {
        if (null == keepForegroundService1) {
            return;
        }


        // Both branches start the first service in the foreground with id 66666; they differ only
        // in what happens to the second service.
        if (18 > Build.VERSION.SDK_INT) {
            keepForegroundService1.startForeground(66666, new Notification());
        } else {
            keepForegroundService1.startForeground(66666, new Notification());

            if (null != keepForegroundService2) {
                // Same id 66666 as the first service, so both calls refer to one notification.
                keepForegroundService2.startForeground(66666, new Notification());
                // stop the second service, leaving the first one in the foreground
                keepForegroundService2.stopSelf();
            }


        }

    }

}
