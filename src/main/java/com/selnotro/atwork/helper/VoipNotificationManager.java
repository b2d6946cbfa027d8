/*
 * Builds, shows and cancels the VoIP call notification that reopens the call screen. getInstance
 * lazily creates one shared instance, using double-checked locking on a volatile field.
 * showCallNotification picks the call activity from the configured VoIP SDK, wraps it in a
 * PendingIntent, builds the notification and posts it under a fixed id, which
 * cancelCallNotification removes. cancelAllNotifications cancels only the ids collected in
 * notificationIds.
 */
package com.selnotro.atwork.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ProductType;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;

import java.util.HashSet;
import java.util.Set;

public class VoipNotificationManager extends BaseNotificationHelper {
    private static final Object sLock = new Object();

    /**
     * volatile makes the fully constructed instance visible to threads that skip the synchronized
     * block.
     */
    public static volatile VoipNotificationManager instance = null;

    /**
     * Ids that cancelAllNotifications cancels; showCallNotification does not add its own id to
     * this set.
     */
    public Set<Integer> notificationIds = new HashSet<>();

    public static VoipNotificationManager getInstance(){
        if(null == instance){
            synchronized (sLock){
                if(null == instance){
                    instance = new VoipNotificationManager();
                }
            }
        }
        return instance;
    }

    public void showCallNotification(Context context, long chatTime) {
        NotificationManager notificationManagerCompat = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;
        Intent notificationIntent = new Intent();

        Class callActivity = null;

        // Any SDK type other than AGORA or QSY leaves callActivity null, and then no notification
        // is posted.
        if (ProductType.AGORA == AppConfig.voipSdkType) {
            callActivity = AgoraCallActivity.class;
        }
        else if (ProductType.QSY == AppConfig.voipSdkType) {
            callActivity = QsyCallActivity.class;
        }

        if (null == callActivity) {
            return;
        }

        PendingIntent pendingIntent = buildCallActivityIntent(context, notificationIntent, callActivity);

        String text = context.getText(R.string.notification_voip_tip).toString();
        String title = context.getText(R.string.voip_voice_meeting).toString();
        // -1 means there is no elapsed time; otherwise the formatted duration is appended to the
        // tip after a space.
        if (-1 != chatTime) {
            text = text + " " + VoipCallUtils.formatDuration(chatTime);
        }
        notification = buildNotification(context, pendingIntent, text, title, true);
        // Reusing the fixed id 1911 replaces the existing call notification instead of adding a
        // second one.
        notificationManagerCompat.notify(1911, notification);
    }

    @NonNull
    public Notification buildNotification(Context context, PendingIntent pendingIntent, String text, String title, boolean ongoing) {
        Notification notification;NotificationCompat.Builder buidler = new NotificationBuilder(context);

        buidler.setAutoCancel(false);
        buidler.setContentTitle(title);
        buidler.setContentText(text);
        buidler.setContentIntent(pendingIntent);

        // API 21 and above use the dedicated small icon; older versions fall back to the app logo.
        if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT){
            buidler.setSmallIcon(R.mipmap.icon_notice_small);
        } else {
            buidler.setSmallIcon(R.mipmap.icon_logo);
        }

        // When the bitmap comes back null, the notification is built without a large icon.
        Bitmap bitmap = BitmapInjector.decodeResource(context.getResources(), R.mipmap.icon_logo, "android.graphics.BitmapFactory", "decodeResource");
        if(null != bitmap){
            buidler.setLargeIcon(bitmap);
        }

        buidler.setWhen(System.currentTimeMillis());
        notification = buidler.build();

        // Flags set on the built Notification take effect, so auto-cancel ends up on even though
        // the builder was told false.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

        // An ongoing call notification cannot be swiped away or removed by clear-all.
        if(ongoing){
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
            notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        }
        return notification;
    }

    /**
     * Points the caller's intent at the call activity and wraps it in a PendingIntent; the passed
     * intent object itself is modified.
     */
    public PendingIntent buildCallActivityIntent(Context context, Intent outsideIntent, Class<?> targetActivityClass) {
        outsideIntent.setClass(context, targetActivityClass);


        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP brings an
        // existing call screen forward instead of stacking another one.
        outsideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        outsideIntent.putExtra("extra_start_from_outside", true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras. FLAG_IMMUTABLE declares the intent's mutability, which newer Android versions
        // require.
        return PendingIntent.getActivity(context, 0, outsideIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void cancelCallNotification(Context context) {
        NotificationManager notificationManagerCompat = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManagerCompat.cancel(1911);
    }


    public void cancelAllNotifications(Context context) {
        NotificationManager notificationManagerCompat = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels each tracked id, then clears the set so later calls do not cancel those ids
        // again.
        for (int notificationId : notificationIds) {
            notificationManagerCompat.cancel(notificationId);
        }
        notificationIds.clear();


    }

}
