/*
 * Builds FileInfoItem entries for the chat list from received posts or local events. Each factory
 * passes its own type code as the first constructor argument and fills sender, target and domains
 * from its source. It then copies or generates the delivery id and time and sets the from and to
 * chat types. Items built from posts keep the post's delivery id, while newMeetingMessage
 * generates a fresh one.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.infrastructure.model.file.FileInfoItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallInfo;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.MeetingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.FriendPostFrom;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.NotifyPost;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.DateUtils;

import java.util.UUID;

public class ChatMessageFactory {
    /**
     * Passes FriendPostFrom.FROM where the other factories pass a target id, and takes the
     * destination domain from the logged-in user, so a login user must be present. The sender type
     * is forced to User, and delivery data and read state come from friendPost.
     */
    public static FileInfoItem newFileMessage(String content, String from, String fromDomain, FriendPostFrom friendPost) {
        LoginUser self = AccountManager.getInstance().getLoginUser(AtworkApplication.appContext);
        FileInfoItem item = new FileInfoItem(3, content, from, FriendPostFrom.FROM, fromDomain, self.mDomainId);
        item.deliveryId = friendPost.deliveryId;
        item.deliveryTime = friendPost.deliveryTime;
        item.mToType = friendPost.mToType;
        item.mFromType = ChatType.User;
        item.deliveryTime = friendPost.deliveryTime;
        item.read = friendPost.read;
        return item;
    }

    /**
     * The sender is a fixed system id, not a parameter; types, domains, read state and the org
     * code, stored in mOrgId, are copied from systemPost.
     */
    public static FileInfoItem newTypedMessage(String content, SystemPostFrom systemPost) {
        FileInfoItem item = new FileInfoItem(4, content, "workplus_system", SystemPostFrom.FROM, systemPost.mFromDomain, systemPost.mToDomain);
        item.deliveryId = systemPost.deliveryId;
        item.deliveryTime = systemPost.deliveryTime;
        item.mToType = systemPost.mToType;
        item.mFromType = systemPost.mFromType;
        item.deliveryTime = systemPost.deliveryTime;
        item.read = systemPost.read;
        item.mOrgId = systemPost.mOrgCode;
        return item;
    }

    /**
     * The target comes from notifyPost.to. Unlike the friend and system factories, read is not
     * copied, so it keeps whatever FileInfoItem sets.
     */
    public static FileInfoItem newChatMessage(String content, String from, NotifyPost notifyPost) {
        FileInfoItem item = new FileInfoItem(1, content, from, notifyPost.to, notifyPost.mFromDomain, notifyPost.mToDomain);
        item.deliveryId = notifyPost.deliveryId;
        item.mToType = notifyPost.mToType;
        item.mFromType = notifyPost.mFromType;
        item.deliveryTime = notifyPost.deliveryTime;
        return item;
    }

    /**
     * Targets the meeting id inside meetingPost, so mMeetingInfo must be non-null, and the to-type
     * is forced to Discussion whatever the post says.
     */
    public static FileInfoItem newDiscussionMessage(String content, String from, MeetingPostMessage meetingPost) {
        FileInfoItem discussionMessage = new FileInfoItem(5, content, from, meetingPost.mMeetingInfo.mId, meetingPost.mFromDomain, meetingPost.mToDomain);
        discussionMessage.deliveryId = meetingPost.deliveryId;
        discussionMessage.mToType = ChatType.Discussion;
        discussionMessage.mFromType = meetingPost.mFromType;
        discussionMessage.deliveryTime = meetingPost.deliveryTime;
        return discussionMessage;
    }

    /**
     * Built locally, not from a received post. The sender is the logged-in user, and the
     * destination domain is that of the discussion whose id equals the meeting id, or the user's
     * own domain when no such discussion is found.
     */
    public static FileInfoItem newMeetingMessage(Context context, String content, VoipCallInfo voip) {
        String ownerId = AccountManager.getInstance().getLoginUserId(context);
        String ownerDomainId = AccountManager.getInstance().getLoginUserDomainId(context);
        String meetingId = voip.mMeetingInfo.mId;
        Discussion d = DiscussionManager.getInstance().getDiscussion(context, meetingId);
        String domainId = d != null ? d.mDomainId : ownerDomainId;
        FileInfoItem discussionMessage = new FileInfoItem(5, content, ownerId, meetingId, ownerDomainId, domainId);
        // A new random UUID gives each call a distinct delivery id, and the time is the local
        // current time with offset rather than a server time.
        discussionMessage.deliveryId = UUID.randomUUID().toString();
        discussionMessage.mToType = ChatType.Discussion;
        discussionMessage.mFromType = ChatType.System;
        discussionMessage.deliveryTime = DateUtils.getCurrentTimeWithOffset();
        return discussionMessage;
    }

    /**
     * Picks the sender-side tip when pm came from the logged-in user and the receiver-side tip
     * otherwise, then reuses pm's delivery id and time for the tip item.
     */
    public static FileInfoItem newBurnExpiredMessage(PostMessage pm) {
        String expiredTips = User.isLoginUser(AtworkApplication.appContext, pm.from) ?
                AtworkApplication.appContext.getString(R.string.sender_burn_msg_expired_tip) : AtworkApplication.appContext.getString(R.string.receiver_burn_msg_expired_tip);
        FileInfoItem item = new FileInfoItem(expiredTips, 6);
        item.deliveryId = pm.deliveryId;
        item.deliveryTime = pm.deliveryTime;
        return item;
    }

}
