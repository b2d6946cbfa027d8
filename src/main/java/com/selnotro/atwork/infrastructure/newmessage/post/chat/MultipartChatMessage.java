/*
 * Chat records are built for sending by Builder, which takes the sender from the logged-in user,
 * keeps the forwarded messages in mMsgList and marks the record SENDING. Received records come
 * from fromMap and start NOT_DOWNLOAD. createPayload writes the body keys that fromMap reads;
 * mMsgList is neither written nor read there, so a received record keeps an empty list.
 * Builder.build needs setContext first, because the context is used to look up the logged-in user.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A chat record: several messages forwarded together (body_type MULTIPART). The messages
 * themselves travel as an uploaded file (file_id); the body carries title, content (a few
 * preview lines), participators, source_org_code, from_internal_discussion and
 * watermark_enable.
 */
public class MultipartChatMessage extends ChatPostMessage {

    @Expose
    public String mTitle;

    @Expose
    public String mContent;

    /**
     * Starts empty so fromMap can append to it; createPayload still sends an empty list if it is
     * set to null.
     */
    @Expose
    public List<String> mParticipators = new ArrayList<>();

    @Expose
    public String mFileId;

    @Expose
    public String mSourceOrgCode;

    @Expose
    public boolean mIsFromInternalDiscussion;

    @Expose
    public boolean mWatermarkEnable;

    /**
     * The forwarded messages; kept on this device, the receivers read them from the file.
     */
    public List<PostMessage> mMsgList = new ArrayList<>();

    public static MultipartChatMessage fromMap(Map<String, Object> map) {
        MultipartChatMessage message = new MultipartChatMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        if (null != body) {
            message.mTitle = getString(body, "title");
            message.mContent = getString(body, "content");
            message.mFileId = getString(body, "file_id");
            message.mSourceOrgCode = getString(body, "source_org_code");
            message.mIsFromInternalDiscussion = getBoolean(body, "from_internal_discussion");
            message.mWatermarkEnable = getBoolean(body, "watermark_enable");
            Object participators = body.get("participators");
            // Each element is turned into text with String.valueOf, so a number 7 becomes "7" and
            // a null element becomes "null"; a value that is not a list leaves the list empty.
            if (participators instanceof List) {
                for (Object item : (List) participators) {
                    message.mParticipators.add(String.valueOf(item));
                }
            }
        }
        // Every received record starts NOT_DOWNLOAD, whatever the body holds.
        message.fileStatus = FileStatus.NOT_DOWNLOAD;
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "title", mTitle);
        putIfNotNull(body, "content", mContent);
        putIfNotNull(body, "file_id", mFileId);
        putIfNotNull(body, "source_org_code", mSourceOrgCode);
        // The two flags and participators are always written, even when false or empty, unlike the
        // four string keys.
        body.put("from_internal_discussion", mIsFromInternalDiscussion);
        body.put("watermark_enable", mWatermarkEnable);
        body.put("participators", null == mParticipators ? new ArrayList<String>() : mParticipators);
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.MULTIPART;
    }

    @Override
    public String getPreviewText() {
        return "[Chat record]";
    }

    @Override
    public String getContentText() {
        // Content text is the title, not the preview lines held in mContent.
        return mTitle;
    }

    @Override
    public boolean isForwardable() {
        // Always true: unlike image and text messages, no burn setting is checked.
        return true;
    }

    /**
     * Builds a chat record from the logged-in user to one receiver.
     */
    public static class Builder {
        private Context mContext;
        /**
         * Defaults to an empty list, so build without setMessages gives a record with no messages.
         */
        private List<PostMessage> mMessages = new ArrayList<>();
        private String mOrgId;
        private ChatType mToType;
        private String mTo;
        private String mToDomain;
        private String mDisplayName;
        private String mDisplayAvatar;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setMessages(List<? extends PostMessage> messages) {
            // Copies the caller's list, so later changes to it do not reach the builder; a null
            // list throws NullPointerException.
            mMessages = new ArrayList<>(messages);
            return this;
        }

        public Builder setOrgId(String orgId) {
            mOrgId = orgId;
            return this;
        }

        public Builder setToType(ChatType toType) {
            mToType = toType;
            return this;
        }

        public Builder setTo(String to) {
            mTo = to;
            return this;
        }

        public Builder setToDomain(String toDomain) {
            mToDomain = toDomain;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mDisplayName = displayName;
            return this;
        }

        public Builder setDisplayAvatar(String displayAvatar) {
            mDisplayAvatar = displayAvatar;
            return this;
        }

        public MultipartChatMessage build() {
            MultipartChatMessage message = new MultipartChatMessage();
            // Without a logged-in user the sender id, name and avatar go to prepareToSend as null
            // and mFromDomain stays unset, instead of failing.
            LoginUser loginUser = AccountManager.getInstance().getLoginUser(mContext);
            message.prepareToSend(mContext, null == loginUser ? null : loginUser.mUserId, mTo, mToDomain, ChatType.User,
                    mToType, MessageBodyType.Multipart, mOrgId, null,
                    null == loginUser ? null : loginUser.getShowName(), null == loginUser ? null : loginUser.mAvatar);
            if (null != loginUser) {
                message.mFromDomain = loginUser.mDomainId;
            }
            message.mDisplayName = mDisplayName;
            message.mDisplayAvatar = mDisplayAvatar;
            // The builder's own list is handed over, not copied, so two builds from one builder
            // share the same message list.
            message.mMsgList = mMessages;
            message.fileStatus = FileStatus.SENDING;
            return message;
        }
    }
}
