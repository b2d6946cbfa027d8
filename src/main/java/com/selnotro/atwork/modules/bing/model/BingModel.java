package com.selnotro.atwork.modules.bing.model;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingContentType;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One bing as the list and the detail screen show it: the bing message itself plus the state
 * kept beside it (reply ids, unread reply ids, the @me reply, the star, the members that have not
 * confirmed yet). Two models are equal when they hold the same bing id.
 */
public class BingModel {

    public enum ConfirmState {
        /** I received the bing and have not confirmed it yet. */
        NOT_CONFIRMED,
        /** I confirmed it, or I sent it (the sender has nothing to confirm). */
        CONFIRMED
    }

    public String mBingId;

    /** Domain the bing lives in (its sender's); operations and replies are addressed there. */
    public String mBingDomainId;

    public BingMessage mBingMessage;

    public String mSenderId;

    public String mSenderDomainId;

    /** The chat the bing was sent from: a discussion, or a user chat. */
    public ChatTargetType mSourceType;

    /** The discussion the bing was sent from; null for a bing from a user chat. */
    public String mSourceId;

    public String mOrgCode;

    public BingContentType mContentType;

    public String mContent;

    public int mVoiceDuration;

    public String mMediaId;

    public long mCreateTime;

    public ReadStatus mReadStatus;

    public List<BingMember> mMemberList = new ArrayList<>();

    public List<BingHyperlink> mLinkList = new ArrayList<>();

    public List<BingAttachment> mAttachList = new ArrayList<>();

    /** Delivery ids of the replies. */
    public Set<String> mReplyIds = new HashSet<>();

    /** Delivery ids of the replies not read yet. */
    public Set<String> mUnreadIds = new HashSet<>();

    /** A reply @-mentions me; mAtMessageId is its delivery id. */
    public boolean mAtMe = false;

    public String mAtMessageId;

    /** Starred (stuck) by me. */
    public boolean mStick = false;

    /** Members that have not confirmed the bing yet. */
    public Set<String> mUnhandledUserIds = new HashSet<>();

    public static BingModel fromBingMessage(BingMessage message) {
        BingModel model = new BingModel();
        model.mBingMessage = message;
        model.mBingId = message.mBingId;
        model.mSenderId = message.from;
        model.mSenderDomainId = message.mFromDomain;
        model.mBingDomainId = message.mFromDomain;
        model.mOrgCode = message.mOrgCode;
        model.mCreateTime = message.deliveryTime;
        model.mReadStatus = message.read;

        String discussionId = message.getDiscussionTitle();
        if (StringUtils.isEmpty(discussionId)) {
            model.mSourceType = ChatTargetType.USER;
        } else {
            model.mSourceType = ChatTargetType.DISCUSSION;
            model.mSourceId = discussionId;
        }

        if (message instanceof BingVoiceMessage) {
            BingVoiceMessage voiceMessage = (BingVoiceMessage) message;
            model.mContentType = BingContentType.VOICE;
            model.mVoiceDuration = voiceMessage.mDuration;
            model.mMediaId = voiceMessage.mMediaId;
        } else {
            model.mContentType = BingContentType.TEXT;
            if (message instanceof BingTextMessage) {
                model.mContent = ((BingTextMessage) message).mContent;
            }
        }

        if (null != message.mMemberList) {
            model.mMemberList = message.mMemberList;
        }
        if (null != message.mLinkList) {
            model.mLinkList = message.mLinkList;
        }
        if (null != message.mAttachList) {
            model.mAttachList = message.mAttachList;
        }
        return model;
    }

    public boolean isSentByMe(Context context) {
        return User.isLoginUser(context, mSenderId);
    }

    /**
     * A receiver that is still among the unhandled members has not confirmed.
     */
    public ConfirmState getConfirmState(Context context) {
        if (!isSentByMe(context)) {
            for (String userId : mUnhandledUserIds) {
                if (User.isLoginUser(context, userId)) {
                    return ConfirmState.NOT_CONFIRMED;
                }
            }
        }
        return ConfirmState.CONFIRMED;
    }

    public boolean hasUnread() {
        return !mUnreadIds.isEmpty();
    }

    public boolean isAllConfirmed() {
        return mUnhandledUserIds.isEmpty();
    }

    public int getUnconfirmedCount() {
        return mUnhandledUserIds.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BingModel)) {
            return false;
        }
        BingModel other = (BingModel) o;
        return null != mBingId && mBingId.equals(other.mBingId);
    }

    @Override
    public int hashCode() {
        return null == mBingId ? 0 : mBingId.hashCode();
    }
}
