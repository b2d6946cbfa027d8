package com.selnotro.atwork.infrastructure.model.file;

import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.google.gson.annotations.Expose;

/**
 * A tip line shown in a chat, made on this device from a notice: mType says what it is about (1
 * notify, 3 friend, 4 system, 5 discussion or meeting, 6 an expired burn-after-reading message).
 */
public class FileInfoItem extends PostMessage {

    @Expose
    public int mType;

    @Expose
    public String content;

    public FileInfoItem() {
        chatSendType = ChatSendType.RECEIVER;
        chatStatus = MessageStatus.Sended;
        read = ReadStatus.Unread;
    }

    public FileInfoItem(int type, String content, String from, String to, String fromDomain, String toDomain) {
        this();
        this.mType = type;
        this.content = content;
        this.from = from;
        this.to = to;
        this.mFromDomain = fromDomain;
        this.mToDomain = toDomain;
    }

    public FileInfoItem(String content, int type) {
        this();
        this.mType = type;
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MessageType getType() {
        return MessageType.System;
    }

    @Override
    public String getPreviewText() {
        return null == content ? "" : content;
    }

    @Override
    public boolean isRevocable() {
        return false;
    }
}
