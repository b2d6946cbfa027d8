/*
 * Fills a list row's avatar image and title from a chat session or a user-like item.
 * loadAvatarByIdentifier picks a path by session type. User sessions are resolved from UserCache
 * or, on a miss, from UserManager on a ThreadPool worker, and are then drawn by showItemAvatar.
 * Meeting and other sessions go to their own avatar loaders and take the session title.
 * showItemAvatar chooses between the real avatar and a not-initialized placeholder, and it can
 * grey out contacts that ContactVisibilityCache reports as not visible.
 */
package com.selnotro.atwork.modules.contact.util;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.modules.meeting.util.MeetingAvatarHelper;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.UUID;

public class ContactAvatarHelper {

    /**
     * The anonymous AsyncTask below holds the avatar and title views until it finishes; the
     * annotation only silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadAvatarByIdentifier(final ImageView avatar, final TextView title, ChatSession chatSession, boolean isRound) {
        // User sessions are drawn from the user record; other sessions use the session itself.
        // Any call replaces the avatar's tag so that an earlier pending lookup becomes stale.
        avatar.setTag(UUID.randomUUID().toString());
        // On a cache hit the row is drawn synchronously and no background work starts.
        if (SessionType.User.equals(chatSession.type)) {
            User user = UserCache.getInstance().getUser(chatSession.identifier);
            if (null != user) {
                showItemAvatar(avatar, title, user, isRound, false);
            } else {
                // This second tag overwrites the first, and the task compares against it when it
                // completes. Example: a recycled row starts a lookup for session A with tag T1,
                // then is rebound to session B, which sets tag T2. When A's user arrives, T1 no
                // longer matches, so nothing is drawn.
                String tag = UUID.randomUUID().toString();
                avatar.setTag(tag);

                // The title is not touched on this path until the user arrives, so the row keeps
                // whatever text it had before.
                new AsyncTask<Void, Void, User>() {

                    @Override
                    protected User doInBackground(Void... params) {
                        MobileDispatcher.IxnodorThreadStart();
                        // doInBackground and loadUser each make their own start and end dispatcher
                        // calls, so the pair is nested around the UserManager lookup.
                        User user = loadUser(params);
                        MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                        return user;
                    }

                    @Override
                    protected void onPostExecute(User user) {
                        // AsyncTask runs onPostExecute on the main thread, which is why the view
                        // updates can happen here.
                        onUserLoaded(user);
                    }

                    protected User loadUser(Void... params) {
                        MobileDispatcher.IxnodorThreadStart();
                        // The lookup uses both the session identifier and its domain id, with the
                        // application context rather than the view's context.
                        User user = UserManager.getInstance().getUserById(AtworkApplication.appContext, chatSession.identifier, chatSession.mDomainId);
                        MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                        return user;
                    }

                    protected void onUserLoaded(User user) {
                        // The null check comes first because another caller may have cleared the
                        // tag, and toString on null would throw.
                        if (avatar.getTag() != null && tag.equals(avatar.getTag().toString())) {
                            if (null != user) {
                                showItemAvatar(avatar, title, user, isRound, false);

                            } else {
                                // If no user is found, a default photo is set as the background
                                // rather than the image, and the title stays unset.
                                avatar.setBackgroundResource(R.mipmap.default_photo);
                            }
                        }
                    }
                }.executeOnExecutor(ThreadPool.getExecutor());
            }

        } else if (chatSession.isMeeting()) {
            MeetingAvatarHelper.displayMeetingAvatar(chatSession, avatar);
            // Meeting sessions get their title from the session, not from a user record.
            title.setText(KeyboardUtil.getSessionTitle(chatSession));
        } else {
            AvatarLoader.showSessionAvatar(avatar, chatSession, isRound, true);
            title.setText(KeyboardUtil.getSessionTitle(chatSession));
        }
    }


    /**
     * Builds the title from the Employee show name when present, falling back to the item title.
     * An empty show name also falls back.
     */
    public static void showItemAvatar(final ImageView avatar, TextView title, ShowListItem item, boolean isRound, boolean shouldGrey) {
        String titleText = null;
        if (item instanceof Employee) {
            titleText = ((Employee) item).getShowName();
        }

        if (StringUtils.isEmpty(titleText)) {
            titleText = item.getTitle();
        }

        String userId = AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext);

        ColorMatrix colorMatrix = new ColorMatrix();
        //对于非初始化用户，显示不同头像以示区分
        if ("ACTIVATED".equalsIgnoreCase(item.getStatus()) || userId.equals(item.getId())) {
            // When shouldGrey is false, the colour filter is left as it was on the view.
            if (shouldGrey) {
                if (AppConfig.getInstance().isOnlineStatusEnabled()) {
                    if (!ContactVisibilityCache.getInstance().isVisible(item.getId())) {

                        //不在线时灰化头像
                        titleText += AtworkApplication.appContext.getString(R.string.tip_not_online);
                        // A saturation of 0 turns the image greyscale, and the not-online suffix
                        // is appended to the title.
                        colorMatrix.setSaturation(0);

                    } else {
                        // reset makes the matrix the identity, restoring full colour on a view
                        // that an earlier bind had greyed.
                        colorMatrix.reset();
                    }
                } else {
                    colorMatrix.reset();
                }

                // The filter is applied before the image loads, so the new image is drawn with the
                // right colouring.
                avatar.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            }


            String avatarUrl = item.getAvatar();
            // A stored avatar URL takes precedence; without one, the avatar is loaded by user id
            // and domain.
            if (!StringUtils.isEmpty(avatarUrl)) {
                AvatarLoader.showUserAvatarUrl(avatarUrl, avatar, isRound, true);
            } else {
                AvatarLoader.showUserAvatar(avatar, item.getId(), item.getDomainId(), isRound, true);
            }

        } else {

            titleText += AtworkApplication.appContext.getString(R.string.tip_not_initialize);

            // The filter is reset here too, so a placeholder on a reused view is never left
            // greyed.
            colorMatrix.reset();
            avatar.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            avatar.setImageResource(R.mipmap.avatar_not_initialize);
        }

        // The title view is optional; callers may pass null to update only the image.
        if (null != title) {
            title.setText(titleText);
        }
    }
}
