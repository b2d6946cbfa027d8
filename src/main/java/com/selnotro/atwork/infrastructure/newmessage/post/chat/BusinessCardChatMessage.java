/*
 * Builds and reads share messages whose shown content is one ChatMessage. create fills a new
 * outgoing share with a fresh random delivery id and the current time; fromMap rebuilds a share
 * from an envelope map. createPayload writes share_type and the content map after
 * ChatPostMessage's media keys. share_type is compared case-insensitively with the ChatBodyType
 * names, and it decides the preview label and whether the share may be forwarded.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.google.gson.annotations.Expose;

import java.util.Map;
import java.util.UUID;

/**
 * A share (body_type SHARE): a link, a business card or an organization invitation. Body keys:
 * share_type (the ChatBodyType name) and content (the ChatMessage it shows).
 */
public class BusinessCardChatMessage extends ChatPostMessage {

    public enum ChatBodyType {
        Link,
        BusinessCard,
        OrgInviteBody
    }

    @Expose
    public String mShareType;

    @Expose
    public ChatMessage mChatBody = new ChatMessage();

    /**
     * A share from the given user; the receiver is filled in later by prepareToSend.
     */
    public static BusinessCardChatMessage create(ChatMessage content, String fromId, String fromDomain,
                                                 String myName, String myAvatar, ChatType fromType,
                                                 MessageBodyType bodyType, ChatBodyType shareType) {
        BusinessCardChatMessage message = new BusinessCardChatMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = DateUtils.getCurrentTimeWithOffset();
        message.mChatBody = content;
        // Stores the enum name, e.g. "BusinessCard", which is the form the preview and forward
        // checks compare against.
        message.mShareType = shareType.toString();
        message.from = fromId;
        message.mFromDomain = fromDomain;
        message.mMyName = myName;
        message.mMyAvatar = myAvatar;
        message.mFromType = fromType;
        message.mBodyType = bodyType;
        return message;
    }

    public static BusinessCardChatMessage fromMap(Map<String, Object> map) {
        BusinessCardChatMessage message = new BusinessCardChatMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        if (null != body) {
            message.mShareType = getString(body, "share_type");
            // If content is missing or is not a map, mChatBody keeps its initial empty
            // ChatMessage, so after fromMap it is not null.
            if (body.get("content") instanceof Map) {
                message.mChatBody = ChatMessage.fromMap((Map<String, Object>) body.get("content"));
            }
        }
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "share_type", mShareType);
        // create may have set mChatBody to null; in that case the content key is left out.
        if (null != mChatBody) {
            body.put("content", mChatBody.toMap());
        }
        return body;
    }

    public ChatMessage getChatBody() {
        return mChatBody;
    }

    /**
     * The ChatBodyType name of this share.
     */
    public String getBodyType() {
        return mShareType;
    }

    @Override
    public MessageType getType() {
        return MessageType.Share;
    }

    @Override
    public String getPreviewText() {
        if (ChatBodyType.BusinessCard.toString().equalsIgnoreCase(mShareType)) {
            return "[Business card]";
        }
        if (ChatBodyType.OrgInviteBody.toString().equalsIgnoreCase(mShareType)) {
            return "[Invitation]";
        }
        // Link and any other or missing share type end up here. A titled body gives e.g. "[Link]
        // Release notes"; an untitled or null body gives just "[Link]".
        return "[Link]" + (null == mChatBody || null == mChatBody.title ? "" : " " + mChatBody.title);
    }

    @Override
    public String getContentText() {
        return null == mChatBody ? null : mChatBody.title;
    }

    @Override
    public boolean isForwardable() {
        // Only business cards are blocked; links, invitations and a null share type stay
        // forwardable.
        return !ChatBodyType.BusinessCard.toString().equalsIgnoreCase(mShareType);
    }
}
