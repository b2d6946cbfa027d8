/*
 * Shows avatar images for users, group discussions, apps and notice sessions in ImageViews. A type
 * code (0 user, 1 discussion, 2 app, 3 notice) picks the cache, the manager lookup and the
 * fallback image. showAvatar first tries the in-memory caches; on a miss it queries the managers
 * in an AsyncTask. Both paths end in applyAvatar, which builds the display options and either
 * loads the URL or, for a discussion with no URL, asks the server through fetchAndShowAvatar. Each
 * showAvatar call stamps the view with a random tag, and asynchronous results check isStillFor
 * before touching the view, so a view reused for another item keeps its newer image.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velbevan.cache.AppCache;
import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.UserCache;
import com.velbevan.db.service.dao.DiscussionDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.helper.AppManager;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.FriendPostFrom;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.UUID;

public class AvatarLoader {

    /**
     * When the user record carries no avatar URL, the image is looked up by user and domain id as
     * a circle with an error image; otherwise the given URL is loaded with the default options.
     */
    public static void showUserHandleAvatar(UserHandleInfo user, ImageView imageView) {
        if (StringUtils.isEmpty(user.mAvatar)) {
            showUserAvatar(imageView, user.mUserId, user.mDomainId, true, true);

        } else {
            ImageLoader.displayImage(user.mAvatar, imageView, ImageLoader.defaultOptions());
        }
    }

    public static void showDiscussionAvatar(ImageView imageView, String userId, boolean isCircle, boolean showErrorImage) {
        showAvatar(imageView, 1, userId, null, isCircle, showErrorImage);
    }

    /**
     * The domain id travels as showAvatar's orgId and becomes the second key of the UserManager
     * lookup on a cache miss.
     */
    public static void showUserAvatar(ImageView imageView, String userId, String domainId, boolean isCircle, boolean showErrorImage) {
        showAvatar(imageView, 0, userId, domainId, isCircle, showErrorImage);
    }

    public static void showAppAvatar(ImageView imageView, String userId, String domainId, boolean isCircle, boolean showErrorImage) {
        showAvatar(imageView, 2, userId, domainId, isCircle, showErrorImage);
    }

    /**
     * Both branches use circle options with default_photo while loading; isDefaultRounded only
     * decides whether default_photo is also shown on failure (-1 otherwise).
     */
    public static void showUserAvatarUrl(String avatar, ImageView imageView, boolean isDefaultRounded, boolean showErrorImage) {
        ImageLoader.displayImage(avatar, imageView, isDefaultRounded ? ImageLoader.circleOptions(R.mipmap.default_photo, R.mipmap.default_photo) : ImageLoader.circleOptions(R.mipmap.default_photo, -1));
    }

    public static void showDiscussionAvatarUrl(ImageView imageView, String avatar, boolean isDefaultRounded, boolean showErrorImage) {
        ImageLoader.displayImage(avatar, imageView,  isDefaultRounded ? ImageLoader.circleOptions(R.mipmap.default_groupchat, R.mipmap.default_groupchat) : ImageLoader.circleOptions(R.mipmap.default_groupchat, -1));
    }

    /**
     * Maps the session type to a code: Discussion 1, User 0, Notice 3, and any other type 2, which
     * is treated as an app.
     */
    public static void showSessionAvatar(ImageView imageView, ChatSession chatSession, boolean isDefaultRounded, boolean showErrorImage) {
        int type;
        if (SessionType.Discussion.equals(chatSession.type)) {
            type = 1;
        } else if (SessionType.User.equals(chatSession.type)) {
            type = 0;
        } else if (SessionType.Notice.equals(chatSession.type)) {
            type = 3;
        } else {
            type = 2;
        }
        // Notice sessions get a fixed local icon chosen by identifier and never reach showAvatar;
        // an identifier matching none of the four cases leaves the view's current image unchanged.
        if (3 == type) {
            if (FriendPostFrom.FROM.equalsIgnoreCase(chatSession.identifier)) {
                imageView.setImageResource(R.mipmap.icon_new_friends);
            } else if (SystemPostFrom.FROM.equalsIgnoreCase(chatSession.identifier)) {
                imageView.setImageResource(R.mipmap.icon_org_applying);
            } else if ("workplus_system".equalsIgnoreCase(chatSession.identifier)) {
                imageView.setImageResource(R.mipmap.icon_org_system_notice);
            } else if ("real_workplus_system".equalsIgnoreCase(chatSession.identifier)) {
                imageView.setImageResource(R.mipmap.icon_workplus_system_notice);
            }
            return;
        } else {
            if ("workplus_email_id".equalsIgnoreCase(chatSession.identifier)) {
                imageView.setImageResource(R.mipmap.icon_email_session);
                return;
            }
        }
        // The session's orgId is the second lookup key, so for user sessions it reaches
        // UserManager as the domain.
        AvatarLoader.showAvatar(imageView, type, chatSession.identifier, chatSession.orgId, isDefaultRounded, showErrorImage);
    }

    /**
     * Synchronous: it checks the cache and then the manager on the calling thread. Any session
     * type other than Discussion or User, including Notice, is looked up as an app. For users the
     * manager fallback uses mDomainId, while apps use orgId.
     */
    public static String getAvatarUrl(@NonNull ChatSession chatSession) {
        ShowListItem item;
        if (SessionType.Discussion.equals(chatSession.type)) {
            item = DiscussionCache.getInstance().getDiscussion(chatSession.identifier);
        } else if (SessionType.User.equals(chatSession.type)) {
            item = UserCache.getInstance().getUser(chatSession.identifier);
        } else {
            item = AppCache.getInstance().getApp(chatSession.identifier);
        }
        if (item == null) {
            if (SessionType.Discussion.equals(chatSession.type)) {
                item = DiscussionManager.getInstance().getDiscussion(AtworkApplication.appContext, chatSession.identifier);

            } else if (SessionType.User.equals(chatSession.type)) {
                item = UserManager.getInstance().getUserById(AtworkApplication.appContext, chatSession.identifier, chatSession.mDomainId);

            } else {
                item = AppManager.getInstance().queryApp(AtworkApplication.appContext, chatSession.identifier, chatSession.orgId);
            }
        }
        // An empty string, not null, means no item was found in either place.
        return item == null ? "" : item.getAvatar();
    }

    @SuppressLint("StaticFieldLeak")
    public static void showAvatar(final ImageView imageView, final int type, final String identifier, final String orgId, final boolean isDefaultRounded, final boolean showErrorImage) {
        // An empty identifier returns before the tag is reset, so the view keeps whatever image
        // and tag it already had.
        if (StringUtils.isEmpty(identifier)) {
            return;
        }

        // A fresh tag per call lets later asynchronous results tell whether this view has since
        // been rebound to another avatar.
        final String tag = UUID.randomUUID().toString();
        imageView.setTag(tag);

        // For type 3 or any unknown code the cache is skipped; the background lookup then finds
        // nothing and the default photo is shown.
        ShowListItem item;
        if (1 == type) {
            item = DiscussionCache.getInstance().getDiscussion(identifier);
        } else if (2 == type) {
            item = AppCache.getInstance().getApp(identifier);
        } else if (0 == type) {
            item = UserCache.getInstance().getUser(identifier);
        } else {
            item = null;
        }

        // On a cache hit the options are built and the image load is started on the calling
        // thread, with no background lookup.
        if (item != null) {
            applyAvatar(item.getAvatar(), type, item.getId(), showErrorImage, isDefaultRounded, imageView, tag);

        } else {
            // On a cache miss, the managers may reach the database or network, so the lookup runs
            // off the UI thread on ImageLoader.threadPool.
            new AsyncTask<Void, Void, ShowListItem>() {
                @Override
                protected ShowListItem doInBackground(Void... params) {
                    MobileDispatcher.IxnodorThreadStart();
                    ShowListItem item = null;
                    if (1 == type) {
                        item = DiscussionManager.getInstance().getDiscussion(AtworkApplication.appContext, identifier);

                    } else if (2 == type) {
                        item = AppManager.getInstance().queryApp(AtworkApplication.appContext, identifier, orgId);

                    } else if (0 == type) {
                        item = UserManager.getInstance().getUserById(AtworkApplication.appContext, identifier, orgId);
                    }
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return item;
                }

                @Override
                protected void onPostExecute(ShowListItem item) {
                    // A missing item leaves a type-based default image, but only if the view still
                    // carries this call's tag.
                    if (item != null) {
                        applyAvatar(item.getAvatar(), type, item.getId(), showErrorImage, isDefaultRounded, imageView, tag);
                    } else if (isStillFor(imageView, tag)) {
                        imageView.setImageResource(getDefaultAvatarRes(type));
                    }
                }
            }.executeOnExecutor(ImageLoader.threadPool);
        }
    }

    /**
     * For example, type 1 with showErrorImage true and isDefaultRounded false gives rounded-corner
     * options with default_groupchat for both the loading and failure images; with showErrorImage
     * false the failure image is -1.
     */
    public static void applyAvatar(String url, int type, String id, boolean showErrorImage, boolean isDefaultRounded, final ImageView imageView, String tag) {
        DisplayImageOptions options;
        if (showErrorImage) {
            options = isDefaultRounded ? ImageLoader.circleOptions(getDefaultAvatarRes(type), getDefaultAvatarRes(type)) : ImageLoader.roundedCornerOptions(getDefaultAvatarRes(type), getDefaultAvatarRes(type));
        } else {
            options = isDefaultRounded ? ImageLoader.circleOptions(getDefaultAvatarRes(type), -1) : ImageLoader.roundedCornerOptions(getDefaultAvatarRes(type), -1);
        }

        // Only a null URL for a discussion triggers the server query; an empty string goes
        // straight to displayImage.
        if (1 == type && url == null) {
            fetchAndShowAvatar(id, imageView, tag, options);
        } else {
            if (isStillFor(imageView, tag)) {
                ImageLoader.displayImage(url, imageView, options);
            }
        }
    }

    // 群聊在本地没有图像 url 时，从服务器查询并保存群聊的图像 url，查不到则记入缓存；已记入缓存的直接显示群聊的默认图标
    @SuppressLint("StaticFieldLeak")
    private static void fetchAndShowAvatar(final String discussionId, final ImageView imageView, final String tag, final DisplayImageOptions displayImageOptions) {
        // Ids already marked are not queried again; the view gets the options' failure image at
        // once.
        if (!ImageLoader.isUrlMarked(discussionId)) {
            new AsyncTask<Void,Void,String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    MobileDispatcher.IxnodorThreadStart();
                    ApiResponse response = DiscussionApi.getInstance().queryDiscussionInfo(AtworkApplication.appContext, discussionId);
                    Discussion freshDiscussion = null;
                    // A failed request with a body reports its status through ErrorHandler; a
                    // request with no body is silently treated as no discussion.
                    if (response.hasValidResponse()) {
                        freshDiscussion = ((QueryDiscussionResponseJson) response.responseJson).discussion;
                    } else if (response.responseJson != null) {
                        ErrorHandler.handleError(response.responseJson.status);
                    }
                    // A found avatar is stored in the database for later use; otherwise the id is
                    // marked, so further requests for it skip the network.
                    if (null != freshDiscussion  && !StringUtils.isEmpty(freshDiscussion.mAvatar)) {
                        DiscussionDao.getInstance().updateAvatar(discussionId, freshDiscussion.mAvatar);
                    } else {
                        ImageLoader.markUrl(discussionId);
                    }
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    // Returns the new avatar URL, or an empty string when the request failed or
                    // the discussion had no avatar.
                    return null != freshDiscussion && !StringUtils.isEmpty(freshDiscussion.mAvatar) ? freshDiscussion.mAvatar : "";
                }

                @Override
                protected void onPostExecute(String discussionAvatar) {
                    // The image is loaded only if the view has not been rebound since the request
                    // started.
                    if (isStillFor(imageView, tag)) {
                        ImageLoader.displayImage(discussionAvatar, imageView, displayImageOptions);
                    }
                }
            }.executeOnExecutor(ImageLoader.threadPool);

        } else {
            imageView.setImageDrawable(displayImageOptions.getImageOnFail(imageView.getResources()));
        }
    }

    /**
     * An empty tag always counts as a match. Example: a view bound to A gets tag "u1", then is
     * rebound to B with tag "u2"; A's late result still holds "u1", so this returns false and A's
     * image is dropped.
     */
    private static boolean isStillFor(ImageView imageView, String tag) {
        return StringUtils.isEmpty(tag) || (null != imageView.getTag() && tag.equals(imageView.getTag().toString()));
    }

    /**
     * Type 1 gives default_groupchat, 2 gives default_app, and any other code, including 0 and 3,
     * gives default_photo.
     */
    private static int getDefaultAvatarRes(int type) {
        return 1 == type ? R.mipmap.default_groupchat : 2 == type ? R.mipmap.default_app : R.mipmap.default_photo;
    }
}
