/*
 * Image chat messages are made in two ways: newOutgoingMessage fills one for sending and marks it
 * SENDING, while fromMap rebuilds a received one from its map and marks it NOT_DOWNLOAD.
 * createPayload adds the image keys on top of the base payload, mirroring the keys fromMap reads.
 * fullImgPath and fullMediaId decide whether the original image travels, which in turn decides
 * whether compression applies and whether the original can be fetched. A burn-after-reading
 * setting hides the image in previews and blocks forwarding and collecting.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Image message (body_type IMAGE). Body keys: media_id (the compressed image), full_media_id
 * (the original, when it was sent), thumbnail (base64 preview), is_gif and info {width, height,
 * size, type}.
 */
public class ImageChatMessage extends ChatPostMessage {

    public static class ImageInfo implements Serializable {
        @Expose
        public int width;

        @Expose
        public int height;

        /**
         * Size of the original image in bytes.
         */
        @Expose
        public long size;

        @Expose
        public String type;
    }

    @Expose
    public String fullMediaId;

    @Expose
    public String thumbnailMediaId;

    @Expose
    public boolean isGif;

    /**
     * Created up front so fromMap can fill its fields without a null check; an image whose info is
     * never filled is sent with width, height and size 0.
     */
    @Expose
    public ImageInfo info = new ImageInfo();

    /**
     * Local path of the original image, once sent from or downloaded to this device.
     */
    @Expose
    public String fullImgPath;

    /**
     * from is dereferenced for id, title, avatar and domain, so it must not be null; the sender
     * side is always ChatType.User.
     */
    public static ImageChatMessage newOutgoingMessage(Context context, byte[] thumbnail, ShowListItem from, String to,
                                                      ChatType toType, String toDomain, boolean isGif,
                                                      MessageBodyType bodyType, String orgId, ShowListItem target,
                                                      boolean burnEnable, long burnCounts, long deletionOn,
                                                      String bingSenderId) {
        ImageChatMessage message = new ImageChatMessage();
        message.thumbnails = thumbnail;
        message.isGif = isGif;
        message.prepareToSend(context, from.getId(), to, toDomain, ChatType.User, toType, bodyType, orgId, target,
                from.getTitle(), from.getAvatar());
        message.mFromDomain = from.getDomainId();
        message.fileStatus = FileStatus.SENDING;
        message.mBingSenderId = bingSenderId;
        // With burnEnable, burnCounts becomes the read time and the message is deleted logically
        // at deletionOn; without it no burn field is touched.
        if (burnEnable) {
            message.mBurnInfo = new BurnInfo();
            message.mBurnInfo.mReadTime = burnCounts;
            message.mDeletionPolicy = "LOGICAL";
            message.mDeletionOn = deletionOn;
        }
        return message;
    }

    public static ImageChatMessage fromMap(Map<String, Object> map) {
        ImageChatMessage message = new ImageChatMessage();
        message.parseCommon(map);
        // A missing body gives null, which skips every image key below; a body that is not a map
        // fails this cast with ClassCastException.
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        message.parseMediaBody(body);
        if (null != body) {
            message.fullMediaId = getString(body, "full_media_id");
            message.thumbnailMediaId = getString(body, "thumbnail_media_id");
            message.isGif = getBoolean(body, "is_gif");
            // A missing or non-map info leaves the defaults: 0 sizes and a null type.
            if (body.get("info") instanceof Map) {
                Map<String, Object> info = (Map<String, Object>) body.get("info");
                message.info.width = getInt(info, "width");
                message.info.height = getInt(info, "height");
                message.info.size = getLong(info, "size");
                message.info.type = getString(info, "type");
            }
            if (body.get("burn") instanceof Map) {
                message.mBurnInfo = BurnInfo.fromMap((Map<String, Object>) body.get("burn"));
            }
        }
        // Set after parsing, so every received image starts NOT_DOWNLOAD whatever its body holds.
        message.fileStatus = FileStatus.NOT_DOWNLOAD;
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        putIfNotNull(body, "full_media_id", fullMediaId);
        putIfNotNull(body, "thumbnail_media_id", thumbnailMediaId);
        // is_gif is written even when false, and info whenever the object exists, so width, height
        // and size are always sent; only type may be left out.
        body.put("is_gif", isGif);
        if (null != info) {
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("width", info.width);
            infoMap.put("height", info.height);
            infoMap.put("size", info.size);
            putIfNotNull(infoMap, "type", info.type);
            body.put("info", infoMap);
        }
        if (isBurnEnabled()) {
            body.put("burn", mBurnInfo.toMap());
        }
        return body;
    }

    /**
     * The original image was (or is being) sent along with the compressed one.
     */
    public boolean isFullMode() {
        // Example: a received message whose fullMediaId holds an id but has no local path counts
        // as full mode, as does an outgoing one with only fullImgPath set.
        return !StringUtils.isEmpty(fullImgPath) || !StringUtils.isEmpty(fullMediaId);
    }

    public boolean isFullImageDownloaded() {
        // A stored path whose file has since been deleted gives false.
        return !StringUtils.isEmpty(fullImgPath) && new File(fullImgPath).exists();
    }

    /**
     * The sender sent the original, so it can be downloaded.
     */
    public boolean canDownloadFullImage() {
        return !StringUtils.isEmpty(fullMediaId);
    }

    /**
     * Images are compressed before upload unless they are gifs or sent as originals.
     */
    public boolean needsCompress() {
        // Example: a gif gives false, a non-gif with a local original gives false, and a plain
        // non-gif with neither path nor id gives true.
        return !isGif && !isFullMode();
    }

    @Override
    public MessageType getType() {
        return MessageType.Image;
    }

    @Override
    public String getPreviewText() {
        return isBurnEnabled() ? "[Burn after reading]" : "[Image]";
    }

    @Override
    public boolean isForwardable() {
        return !isBurnEnabled();
    }

    @Override
    public boolean isCollectable() {
        return !isBurnEnabled();
    }
}
