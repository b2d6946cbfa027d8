/*
 * Posts a prepared Notification through the system NotificationManager, optionally vibrating and
 * playing a sound first, and can cancel all of the app's notifications. Subclasses fill a Builder
 * with the context, id, alert flags and built Notification, then pass it to showNotification. The
 * static lastNotifyTime is shared by every subclass, so they can all throttle alerts against the
 * same clock. How the sound is produced depends on the API level and on notifyMode.
 */
package com.selnotro.atwork.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.modules.voip.tone.VibrationHelper;

public class BaseNotificationHelper {
   
    /**
     * Time in milliseconds of the last notification that was allowed to alert; -1 means none yet.
     * It is static, so every helper instance and subclass reads and writes this one value.
     */
    protected static long lastNotifyTime = -1;

    /**
     * Picks the sound: 0 uses the system default notification sound, and any other value uses the
     * bundled wakeup raw resource. It starts at 1.
     */
    private int notifyMode = 1;

    /**
     * Vibration starts before the notification is posted. On API 26+ the ringtone is played
     * directly instead of being attached to the notification. Each Builder field read here
     * (context, id, notification) must be set before this is called.
     */
    protected void showNotification(Builder builder) {
        if (builder.vibrate) {
            VibrationHelper.vibrate2(builder.mContext, 500);
        }

        if (builder.playSound) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 a notification sounds as its channel says; the app's channel is
                // silent (NotificationBuilder), so the sound the settings allow is played here.
                Uri sound = notifyMode == 0 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                        : Uri.parse("android.resource://" + PackageUtils.getPackageName(builder.mContext) + "/" + R.raw.wakeup);
                Ringtone ringtone = RingtoneManager.getRingtone(builder.mContext, sound);
                if (null != ringtone) {
                    ringtone.play();
                }
            } else if (notifyMode == 0) {
                // Below Android 8 the sound travels with the Notification itself. OR-ing
                // DEFAULT_SOUND into defaults makes the system play its default tone when the
                // notification is posted.
                builder.mNotification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                // Any notifyMode other than 0 points the notification at an android.resource URI
                // built from the package name and the wakeup raw id.
                builder.mNotification.sound = Uri.parse("android.resource://" + PackageUtils.getPackageName(builder.mContext) + "/" + R.raw.wakeup);
            }
        }

        NotificationManager nm = (NotificationManager) builder.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Posting with an id that is already showing replaces that notification instead of
            // adding a second one.
            nm.notify(builder.notificationId, builder.mNotification);
        }
    }


    /**
     * cancelAll removes every notification this app has posted, not only those sent through this
     * helper. It uses the application context, so callers need no Context of their own.
     */
    public void clear() {
        NotificationManager nm = (NotificationManager) AtworkApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * Mutable holder with chained setters. create() returns an empty instance and nothing is
     * validated, so any field left unset keeps its default (null, 0 or false).
     */
    public static class Builder {
        public Context mContext;
        public int notificationId;
        public boolean playSound;
        public boolean vibrate;
        public Notification mNotification;

        public static Builder create() {
            return new Builder();
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setId(int id) {
            notificationId = id;
            return this;
        }

        public Builder setSound(boolean sound) {
            playSound = sound;
            return this;
        }

        public Builder setVibrate(boolean _vibrate) {
            vibrate = _vibrate;
            return this;
        }

        public Builder setNotification(Notification notification) {
            mNotification = notification;
            return this;
        }
    }
}
