package com.selnotro.atwork.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selnotro.atwork.R;

/**
 * The notification builder of the app's notifications (messages, bings, calls). From Android 8 a
 * notification is shown only on a channel, so this builder posts on the app's one channel and
 * creates that channel on first use: a silent one, as the app sounds and vibrates itself.
 */
public class NotificationBuilder extends NotificationCompat.Builder {

    public static final String CHANNEL_ID = "atwork_notification";

    public NotificationBuilder(Context context) {
        super(context, CHANNEL_ID);
        ensureChannel(context);
    }

    private static void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            // Sound and vibration follow the user's push settings per notification
            // (BaseNotificationHelper.showNotification), so the channel itself makes neither.
            channel.setSound(null, null);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
        }
    }
}
