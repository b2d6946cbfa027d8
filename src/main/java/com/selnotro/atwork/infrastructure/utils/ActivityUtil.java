/*
 * Call screens register when shown and unregister when gone. resumeApp finishes whatever is still
 * registered, empties the list and starts the app's launch intent. The shared list is guarded by
 * the class lock. stopRingAndVibration works on its own, stopping the ring player and any
 * vibration.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.modules.voip.notify.RingPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the screens opened around a call, and takes the user back to the app when the call ends.
 */
public class ActivityUtil {

    /**
     * Weak references let a destroyed screen that never unregistered be garbage collected; cleared
     * entries are dropped by unregister or resumeApp.
     */
    private static final List<WeakReference<Activity>> sCallActivities = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        sCallActivities.add(new WeakReference<>(activity));
    }

    public static synchronized void unregister(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = sCallActivities.iterator();
        while (iterator.hasNext()) {
            Activity registered = iterator.next().get();
            // Also prunes collected entries, and removes every match, so an activity registered
            // twice is fully removed.
            if (null == registered || registered == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * Closes the registered call screens and brings the app's task back to the front.
     */
    public static void resumeApp() {
        // Live activities are copied under the lock and finished after it is released, so finish
        // never runs while the lock is held or the shared list is being iterated.
        List<Activity> activities = new ArrayList<>();
        synchronized (ActivityUtil.class) {
            for (WeakReference<Activity> reference : sCallActivities) {
                Activity activity = reference.get();
                if (null != activity) {
                    activities.add(activity);
                }
            }
            // Emptied before finishing, so later unregister calls from these screens find nothing
            // to remove.
            sCallActivities.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        Context context = BaseApplication.appContext;
        // Null when the package has no launch activity; then the call screens are only closed.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (null != launch) {
            // NEW_TASK is required when starting from an application context, and
            // RESET_TASK_IF_NEEDED brings the existing task forward as a launcher tap would.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        }
    }

    /**
     * Silences the incoming-call ring and vibration.
     */
    public static void stopRingAndVibration() {
        RingPlayer.getInstance().stop();
        Vibrator vibrator = (Vibrator) BaseApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null here.
        if (null != vibrator) {
            vibrator.cancel();
        }
    }
}
