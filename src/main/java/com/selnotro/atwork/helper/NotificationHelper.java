/*
 * Turns incoming chat, app and mail events into system notifications through one shared instance.
 * The public entry points first check the org-wide and account notification switches and build the
 * preview text. Chat events are then routed by session entry type to an intent for chat detail,
 * web view, org applying or the main page, while the mail path targets the message list. Both
 * routes apply the same two-second alert throttle on the inherited lastNotifyTime and take request
 * codes from the shared mCount. Each then hands a Builder to the inherited showNotification.
 */
package com.selnotro.atwork.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.infrastructure.utils.ManufacturerUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.organization.activity.OrgApplyingActivity;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.UserCache;
import com.melletix.k9.activity.MessageList;

public class NotificationHelper extends BaseNotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Created eagerly; getInstance rebuilds it only if it has become null, and it checks this
     * under the class lock.
     */
    private static NotificationHelper sInstance = new NotificationHelper() ;

    /**
     * Request-code counter for PendingIntents; each posted notification takes the next value, so
     * earlier pending intents keep their own extras instead of having them overwritten through
     * FLAG_UPDATE_CURRENT.
     */
    private int mCount = 0;

    public static NotificationHelper getInstance() {
        synchronized (NotificationHelper.class) {
            if (null == sInstance) {
                sInstance = new NotificationHelper();
            }
            return sInstance ;
        }
    }

    /**
     * Rejects a null post or session with IllegalArgumentException before any other check. After
     * that, it posts only when the post passes isNotifiable, the account allows notifying, and
     * either the post is forced or its session is not on screen.
     */
    public void notifyNewMessage(Context ctx, PostMessage post, ChatSession chatSession, boolean isAtMsg) {
        if (null == post
                || null == chatSession) {
            throw new IllegalArgumentException("invalid arguments on " + TAG);
        }

        if (!isNotifiable(post)) {
            return;
        }

        if (!AccountManager.getInstance().shouldNotify(ctx)) {
            return;
        }

        if (post.isForcedNotify() || !chatSession.visible) {
            String text = buildMessageText(ctx, post, chatSession, isAtMsg);
            String avatar = "";
            // One-to-one sessions take the sender's avatar and discussions take the target
            // discussion's avatar; other session types, or a cache miss, leave it empty.
            if(SessionType.User.equals(chatSession.type)) {
                User user = UserCache.getInstance().getUser(post.from);
                if (null != user) {
                    avatar = user.mAvatar;
                }
            }else if(SessionType.Discussion.equals(chatSession.type)) {
                Discussion discussion = DiscussionCache.getInstance().getDiscussion(post.to);
                if (null != discussion) {
                    avatar = discussion.mAvatar;
                }
            }
            // Forced posts are treated like @-messages, so they request vibration and sound,
            // subject to the throttle.
            showNotification(ctx, avatar , text, chatSession, null != post && post.isForcedNotify() ? true : isAtMsg);

        }

    }

    /**
     * Forced posts skip the organisation-wide switch; all other posts need it turned on.
     */
    private boolean isNotifiable(PostMessage message) {
        if (message.isForcedNotify()) {
            return true;
        } else {
            return OrgManager.getInstance().isAllNotificationEnabled(AtworkApplication.appContext);
        }
    }

    /**
     * Mail path: unlike notifyNewMessage, it checks only the org-wide switch, not the account
     * switch or session visibility, and it shows the session's stored last message text.
     */
    public void notifyMessageText(Context ctx, ChatSession chatSession, String account) {
        if (OrgManager.getInstance().isAllNotificationEnabled(AtworkApplication.appContext)) {
            String text = chatSession.lastMessageText;
            notifyMessageList(ctx, text, chatSession, account);
        }
    }

    /**
     * Re-posts the session's last message text with no avatar and normal alert settings, but only
     * when the org-wide switch is on.
     */
    public void notifyLastMessage(Context ctx, ChatSession chatSession) {
        if(OrgManager.getInstance().isAllNotificationEnabled(AtworkApplication.appContext)) {
            String text = chatSession.lastMessageText;
            showNotification(ctx, null, text, chatSession, false);
        }
    }

    private String buildMessageText(Context ctx, PostMessage post, ChatSession session, boolean isAtMsg) {
        // When the post hides its content, the generic new-message string replaces the preview.
        String text = post.shouldHideContent() ? ctx.getString(R.string.session_txt_receive_new_msg) : post.getPreviewText();
        return composeText(ctx, text, post, session, isAtMsg);
    }

    /**
     * Example: a discussion with 3 unread messages, a sender shown as Ann and the text hi, not an
     * @-message, gives [3条]Ann: hi before formatSessionText. With 1 unread, or for an @-message,
     * the count prefix is dropped.
     */
    private String composeText(Context ctx, String text, PostMessage post, ChatSession session, boolean isAtMsg) {
        StringBuilder sb = new StringBuilder();
        // 多條消息, 此时显示为： [X条]
        if (!isAtMsg && session.getUnreadCount() > 1) {
            sb.append("[").append(session.getUnreadCount()).append("条]");
        }

        // Only group discussions get the sender-name prefix; other session types show the bare
        // text.
        if (session.type == SessionType.Discussion) {
            sb.append(MessageTextHelper.getSenderShowName(post)).append(": ");
        }

        text = KeyboardUtil.formatSessionText(session, sb.append(text).toString());
        return text;
    }

    private void showNotification(Context ctx, String avatar, String text, ChatSession session, boolean isAtMsg) {
        long current = System.currentTimeMillis();

        // @-messages always request vibration and sound; other messages follow the org settings.
        boolean shouldVibrate = isAtMsg ? true : OrgManager.getInstance().isShakeEnabled(ctx);
        boolean shouldSound = isAtMsg ? true : OrgManager.getInstance().isVoiceEnabled(ctx);

        // no vibrate or sound within 2 seconds of the last notification
        if (current - lastNotifyTime < 2000) {
            shouldVibrate = false;
            shouldSound = false;
        } else {
            // lastNotifyTime moves only when an alert is allowed, so the window counts from the
            // last alerting notification. For example, posts at 0, 1500 and 2500 ms alert, stay
            // silent, then alert again, because 2500 - 0 is at least 2000.
            lastNotifyTime = current;
        }

        // URL-entry light apps need their app record checked first, which happens asynchronously;
        // other URL sessions open the web view directly.
        if (ChatSession.EntryType.To_URL.equals(session.entryType)) {
            if(SessionType.LightApp.equals(session.type)) {
                notifyAfterAppCheck(ctx, session, text, shouldVibrate, shouldSound);
            } else {
                notifyWebView(ctx, session, text, shouldVibrate, shouldSound, null);
            }

        } else if (ChatSession.EntryType.To_ORG_APPLYING.equals(session.entryType)) {
            Intent intent = new Intent();
            intent.setClass(ctx, OrgApplyingActivity.class);
            postNotification(ctx, intent, text, session, shouldVibrate, shouldSound);


        } else {
            // The default route opens the chat detail for this session, keyed by its identifier.
            Intent intent = new Intent();
            intent.putExtra("Identifier", session.identifier);
            intent.setClass(ctx, ChatDetailActivity.class);
            postNotification(ctx, intent, text, session, shouldVibrate, shouldSound);
        }
    }

    /**
     * The notification is posted from the callback, so it appears only after loading finishes. A
     * loaded app that is not a LightApp posts nothing.
     */
    private void notifyAfterAppCheck(Context context, ChatSession session, String content, boolean vibrate, boolean sound) {

        AppManager.getInstance().loadAppDetail(context, session.identifier, session.orgId, new AppManager.OnAppLoadedCallback() {

            @Override
            public void onAppLoaded(@NonNull App app) {

                if(app instanceof LightApp) {

                    LightApp lightApp = (LightApp) app;

                    // Apps with no release, or with a release already unzipped, go straight to the
                    // web view with the app attached.
                    if(lightApp.hasRelease()) {
                        String unzipPath = PathUtils.getUnzipDir(context, lightApp.release);
                        // release not unpacked yet: open the main page to load the offline data
                        if (!FileUtils.isFileExist(unzipPath)) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("action_load_offline_data", lightApp);
                            postNotification(context, intent, content, session, vibrate, sound);
                            return;
                        }
                    }

                    notifyWebView(context, session, content, vibrate, sound, lightApp);
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                // When ErrorHandler does not take the error, the notification still goes out as a
                // plain web view without app data; an error it handles posts nothing.
                if(!ErrorHandler.handleError(errorCode)) {
                    notifyWebView(context, session, content, vibrate, sound, null);
                }
            }
        });

    }

    /**
     * The web view opens the session's entryValue as its URL, uses the session name as its title,
     * and is flagged as coming from a notification.
     */
    public void notifyWebView(Context context, ChatSession session, String content, boolean vibrate, boolean sound, @Nullable LightApp lightApp) {
        postNotification(context, WebViewActivity.createIntent(context,
                WebViewControlAction.newAction().setUrl(session.entryValue).setTitle(session.name).setSessionId(session.identifier).setLightApp(lightApp).setFromNotification(true)),
                content, session, vibrate, sound);

    }

    private void postNotification(Context ctx, Intent intent, String text, ChatSession chatSession, boolean shouldVibrate, boolean shouldSound) {
        // NEW_TASK allows the start from a non-activity context; CLEAR_TOP clears any activities
        // above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = null;
        try {
            // FLAG_IMMUTABLE is required when targeting Android 12 and later. Any exception here
            // leaves contentIntent null, and the notification is then dropped after the stack
            // trace is printed.
            contentIntent = PendingIntent.getActivity(ctx, mCount ++, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contentIntent != null) {
            NotificationCompat.Builder builder = new NotificationBuilder(ctx);
            builder.setAutoCancel(true);
            builder.setContentTitle(chatSession.name);
            // Lollipop and later use the dedicated small notice icon; older versions reuse the app
            // logo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.mipmap.icon_notice_small);
            } else {
                builder.setSmallIcon(R.mipmap.icon_logo);
            }
            builder.setLargeIcon(BitmapInjector.decodeResource(ctx.getResources(), R.mipmap.icon_logo,
                    "android.graphics.BitmapFactory", "decodeResource"));
            builder.setContentText(text);
            builder.setTicker(chatSession.name + ":" + text);
            builder.setContentIntent(contentIntent);
            builder.setWhen(System.currentTimeMillis());

            Notification notification = builder.build();
            // On Xiaomi devices the badge count is attached to the notification, set to the
            // session's unread count.
            if (ManufacturerUtils.isXiaomi()) {
                CameraUtil.setBadgeCount(notification, chatSession.getUnreadCount());
            }

            // The id is the hash of the session identifier, so notifications for the same session
            // share one id, while different sessions usually get different ids.
            Builder notificationBuilder = Builder.create().setContext(ctx).setId(chatSession.identifier.hashCode())
                    .setVibrate(shouldVibrate).setSound(shouldSound).setNotification(notification);
            showNotification(notificationBuilder);
        }
    }

    /**
     * Posts only when email is enabled in AppConfig. It shares the two-second throttle and mCount
     * with chat notifications but has no @-message override.
     */
    private void notifyMessageList(Context ctx, String text, ChatSession chatSession, String account) {
        if (AppConfig.getInstance().isEmailEnabled()) {
            long current = System.currentTimeMillis();

            boolean shouldVibrate = OrgManager.getInstance().isShakeEnabled(ctx);
            boolean shouldSound = OrgManager.getInstance().isVoiceEnabled(ctx);


            if (current - lastNotifyTime < 2000) {
                shouldVibrate = false;
                shouldSound = false;
            } else {
                lastNotifyTime = current;
            }

            // Opens the mail message list on the INBOX folder of the given account.
            Intent intent = new Intent();
            intent.putExtra("Identifier", chatSession.identifier);
            intent.setClass(ctx, MessageList.class);
            intent.putExtra("account", account);
            intent.putExtra("folder", "INBOX");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = null;
            try {
                contentIntent = PendingIntent.getActivity(ctx, mCount++, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != contentIntent) {
                Notification notification = buildNotification(ctx, chatSession.name, text, chatSession.name + ":" + text, contentIntent);
                Builder notificationBuilder = Builder.create().setContext(ctx).setId(chatSession.identifier.hashCode())
                        .setVibrate(shouldVibrate).setSound(shouldSound).setNotification(notification);
                showNotification(notificationBuilder);
            }
        }
    }

    /**
     * Builds the same layout that postNotification builds inline, with a caller-chosen title, text
     * and ticker; it neither sets intent flags nor posts the notification.
     */
    @SuppressWarnings("deprecation")
    public Notification buildNotification(Context ctx, String title, String text, String ticker, PendingIntent contentIntent) {
        NotificationCompat.Builder builder = new NotificationBuilder(ctx);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.icon_notice_small);
        } else {
            builder.setSmallIcon(R.mipmap.icon_logo);
        }

        builder.setLargeIcon(BitmapInjector.decodeResource(ctx.getResources(), R.mipmap.icon_logo,
                "android.graphics.BitmapFactory", "decodeResource"));
        builder.setContentText(text);
        builder.setTicker(ticker);
        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());

        return builder.build();
    }

}
