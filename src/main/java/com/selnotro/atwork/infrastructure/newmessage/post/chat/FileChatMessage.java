/*
 * Carries a file message from picking to upload, and from the envelope map to download.
 * newOutgoingMessage copies a FileItem and the sender into a new message through prepareToSend and
 * marks it SENDING. fromMap reads a message from the server map and marks it NOT_DOWNLOAD.
 * createPayload writes the file keys after the media keys of ChatPostMessage. fileType decides
 * whether isGifImage or isStaticImageType is true; at most one of them can be.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * File message (body_type FILE). Body keys: media_id, name, size, file_type and, when the
 * organization lets files expire, expired_time (-1: never).
 */
public class FileChatMessage extends ChatPostMessage {

    @Expose
    public String name;

    @Expose
    public long size;

    @Expose
    public FileItem.FileType fileType;

    /**
     * The default of -1 means the file never expires.
     */
    @Expose
    public long expiredTime = -1;

    /**
     * Where a download in progress is written before it is moved to filePath.
     */
    @Expose
    public String tmpDownloadPath;

    public static FileChatMessage newOutgoingMessage(FileItem fileItem, ShowListItem from, String to,
                                                     ChatType fromType, ChatType toType, String toDomain,
                                                     MessageBodyType bodyType, String orgId, ShowListItem target,
                                                     long expiredTime, String bingSenderId) {
        FileChatMessage message = new FileChatMessage();
        message.name = fileItem.title;
        message.size = fileItem.size;
        message.filePath = fileItem.filePath;
        message.mediaId = fileItem.mediaId;
        // A FileItem without a type gets one derived from its local path.
        message.fileType = null != fileItem.fileType ? fileItem.fileType : FileItem.getFileType(fileItem.filePath);
        // The sender's id, title and avatar come from the from item, so from must not be null.
        message.prepareToSend(null, from.getId(), to, toDomain, fromType, toType, bodyType, orgId, target,
                from.getTitle(), from.getAvatar());
        // Set after prepareToSend, so this domain is the one that stays even if prepareToSend sets
        // mFromDomain itself.
        message.mFromDomain = from.getDomainId();
        message.expiredTime = expiredTime;
        message.fileStatus = FileStatus.SENDING;
        message.mBingSenderId = bingSenderId;
        return message;
    }

    public static FileChatMessage fromMap(Map<String, Object> map) {
        FileChatMessage message = new FileChatMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        message.parseMediaBody(body);
        if (null != body) {
            message.name = getString(body, "name");
            message.size = getLong(body, "size");
            String type = getString(body, "file_type");
            // Without file_type, the type is derived from the file name, because fromMap never
            // sets filePath.
            message.fileType = null != type ? FileItem.FileType.fromString(type) : FileItem.getFileType(message.name);
            // Only a missing key means the file never expires: a body with expired_time 3600 keeps
            // 3600, while a body without the key gives -1.
            message.expiredTime = body.containsKey("expired_time") ? getLong(body, "expired_time") : -1;
        }
        // Set even when the body is null, so every parsed file starts as not downloaded.
        message.fileStatus = FileStatus.NOT_DOWNLOAD;
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "name", name);
        body.put("size", size);
        if (null != fileType) {
            body.put("file_type", fileType.getString());
        }
        // size and expired_time are always written, so a file that never expires sends -1 rather
        // than leaving the key out.
        body.put("expired_time", expiredTime);
        return body;
    }

    public boolean isGifImage() {
        return FileItem.FileType.File_Gif == fileType;
    }

    public boolean isStaticImageType() {
        return FileItem.FileType.File_Image == fileType;
    }

    @Override
    public MessageType getType() {
        return MessageType.File;
    }

    @Override
    public String getPreviewText() {
        return "[File]" + (null == name ? "" : " " + name);
    }

    @Override
    public String getContentText() {
        return name;
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

    @Override
    public boolean isCollectable() {
        return true;
    }
}
