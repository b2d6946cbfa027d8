/*
 * Builds and posts a system notification for an incoming bing message or reply, but only when the
 * organisation settings allow notifications. showBingNotification reads the vibration and sound
 * switches and throttles them through the shared lastNotifyTime. It then asks buildNotification
 * for a Notification and hands it to the base class. buildNotification attaches a tap intent that
 * opens BingDetailActivity for the message's bing room, while buildTitle and buildContent choose
 * text by message subtype. The notification id and the PendingIntent request code both come from
 * the hash of the bing id, so each room keeps a single notification slot.
 */
package com.selnotro.atwork.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.util.BingMessageUtils;
import com.selnotro.atwork.utils.DisplayNameUtils;

public class BingNotificationHelper extends BaseNotificationHelper {

    private static final Object sLock = new Object();
    /**
     * Created lazily. Marking it volatile, together with the double check in getInstance, makes
     * other threads see a fully constructed object.
     */
    public static volatile BingNotificationHelper instance = null;

    /**
     * The first null check skips locking on the common path. The second check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static BingNotificationHelper getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new BingNotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when all notifications are disabled. Otherwise the notification is always
     * posted, but its vibration and sound may be switched off by the 2 s throttle.
     */
    public void showBingNotification(@NonNull Context context, @NonNull PostMessage postMessage) {
        if (OrgManager.getInstance().isAllNotificationEnabled(AtworkApplication.appContext)) {
            long now = System.currentTimeMillis();
            boolean vibrate = OrgManager.getInstance().isShakeEnabled(AtworkApplication.appContext);
            boolean playSound = OrgManager.getInstance().isVoiceEnabled(AtworkApplication.appContext);

            // Alerts arriving within 2000 ms of the last audible one stay silent and do not move
            // lastNotifyTime, so a burst is measured from its first message. Example: messages at
            // t=0, 1500 and 2500 ms. The first alerts, because 0 - (-1) is at least 2000, and it
            // sets lastNotifyTime to 0. The second is silent (1500 < 2000). The third alerts (2500
            // >= 2000) and sets lastNotifyTime to 2500.
            if (now - lastNotifyTime < 2000) {
                vibrate = false;
                playSound = false;

            } else {
                lastNotifyTime = now;
            }

            Notification notification = buildNotification(context, postMessage);
            // A null result means the PendingIntent could not be created, and then nothing is
            // shown.
            if (notification != null) {
                // Because the id is the bing id's hashCode, a newer message for the same room
                // replaces the earlier notification.
                showNotification(Builder.create().setContext(context).setId(BingMessageUtils.getBingId(postMessage).hashCode())
                        .setVibrate(vibrate).setSound(playSound).setNotification(notification));
            }

        }
    }


    /**
     * Returns null when PendingIntent.getActivity throws; the exception is printed and not
     * rethrown.
     */
    @Nullable
    private Notification buildNotification(@NonNull Context context, @NonNull PostMessage postMessage) {
        Notification notification = null;
        // 点击事件
        Intent intent = new Intent();
        intent.setClass(context, BingDetailActivity.class);
        intent.putExtra("DATA_BING_ROOM_ID", BingMessageUtils.getBingId(postMessage));
        // NEW_TASK is required when starting an activity from a context that may not be an
        // Activity. CLEAR_TOP brings an existing BingDetailActivity forward and closes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = null;
        try {
            // The request code is the hash of the bing room id, so each room keeps its own
            // PendingIntent and FLAG_UPDATE_CURRENT only refreshes that room's extras.
            contentIntent = PendingIntent.getActivity(context, BingMessageUtils.getBingId(postMessage).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contentIntent != null) {
            String title = buildTitle(context, postMessage);
            String content = buildContent(context, postMessage);

            NotificationCompat.Builder notificationBuilder = new NotificationBuilder(context);

            // Tapping the notification also dismisses it.
            notificationBuilder.setAutoCancel(true);

            notificationBuilder.setContentTitle(title);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.mipmap.icon_notice_small);

            } else {
                notificationBuilder.setSmallIcon(R.mipmap.icon_logo);
            }

            Bitmap bitmap = BitmapInjector.decodeResource(context.getResources(), R.mipmap.icon_logo, "android.graphics.BitmapFactory", "decodeResource");
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setContentText(content);
            // The title is reused as the ticker text.
            notificationBuilder.setTicker(title);
            notificationBuilder.setContentIntent(contentIntent);

            // The timestamp shown is the time the notification is built, not the message's own
            // time.
            notificationBuilder.setWhen(System.currentTimeMillis());

            notification = notificationBuilder.build();

        }

        return notification;
    }

    /**
     * Text messages show their raw content. Voice messages show the localized audio3 string in
     * square brackets. Every other type falls back to BingMessageUtils.getPreviewText.
     */
    private String buildContent(@NonNull Context context, @NonNull PostMessage postMessage) {


        if (postMessage instanceof BingTextMessage) {
            BingTextMessage bingTextMessage = ((BingTextMessage) postMessage);
            return bingTextMessage.mContent;

        } else if (postMessage instanceof BingVoiceMessage) {
            return "" + "[" + context.getString(R.string.audio3) + "]";

        } else {
            return BingMessageUtils.getPreviewText(postMessage);
        }

    }


    /**
     * Both branches resolve a display name through DisplayNameUtils from a ContactRequest for the
     * sender and domain; they differ only in the format string and the discussion id. A
     * BingMessage uses the receive title with its own discussion title. Any other message uses the
     * reply title.
     */
    private String buildTitle(@NonNull Context context, @NonNull PostMessage postMessage) {
        String titleOrigin;

        if (postMessage instanceof BingMessage) {
            BingMessage bingMessage = (BingMessage) postMessage;
            titleOrigin = context.getString(R.string.bing_msg_receive_title);

            ContactRequest contactRequest = ContactRequest.newRequest()
                    .setUserId(postMessage.from)
                    .setDomainId(postMessage.mFromDomain)
                    .setDiscussionId(bingMessage.getDiscussionTitle())
                    .setFormat(titleOrigin);
            return DisplayNameUtils.resolveName(contactRequest);

        } else {
            // The to field is used as the discussion id only when the message was sent to a
            // Discussion; for any other chat type null is passed.
            String discussId = ChatType.Discussion == postMessage.mToType ? postMessage.to : null;
            titleOrigin = context.getString(R.string.bing_reply_receive_title);

            ContactRequest contactRequest = ContactRequest.newRequest()
                    .setUserId(postMessage.from)
                    .setDomainId(postMessage.mFromDomain)
                    .setDiscussionId(discussId)
                    .setFormat(titleOrigin);
            return DisplayNameUtils.resolveName(contactRequest);
        }
    }

}
