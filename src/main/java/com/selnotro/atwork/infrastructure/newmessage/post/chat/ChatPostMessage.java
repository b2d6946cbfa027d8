package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.util.Base64;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * A message users write in a chat. On its own it is a micro video (body_type VIDEO: media_id of
 * the mp4 and a base64 "thumbnail"); the other chat messages extend it and share its media
 * fields.
 */
public class ChatPostMessage extends PostMessage implements FileStatusSettable {

    @Expose
    public String mediaId;

    /**
     * Local path of the file, on the sending side until it is uploaded.
     */
    @Expose
    public String filePath;

    @Expose
    public byte[] thumbnails;

    @Expose
    public FileStatus fileStatus;

    /**
     * Upload or download progress in percent; never stored.
     */
    public int progress;

    /**
     * Sender of the bing a reply belongs to, for replies sent to a bing.
     */
    @Expose
    public String mBingSenderId;

    public static ChatPostMessage fromMap(Map<String, Object> map) {
        ChatPostMessage message = new ChatPostMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        message.parseMediaBody(body);
        return message;
    }

    protected void parseMediaBody(Map<String, Object> body) {
        if (null == body) {
            return;
        }
        mediaId = getString(body, "media_id");
        String thumbnail = getString(body, "thumbnail");
        if (null != thumbnail) {
            thumbnails = Base64.decode(thumbnail, Base64.NO_WRAP);
        }
        mBingSenderId = getString(body, "bing_sender_id");
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = new HashMap<>();
        putIfNotNull(body, "media_id", mediaId);
        if (null != thumbnails) {
            body.put("thumbnail", Base64.encodeToString(thumbnails, Base64.NO_WRAP));
        }
        putIfNotNull(body, "bing_sender_id", mBingSenderId);
        return body;
    }

    @Override
    public MessageType getType() {
        return MessageType.MicroVideo;
    }

    @Override
    public String getPreviewText() {
        return isBurnEnabled() ? "[Burn after reading]" : "[Video]";
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

    /**
     * Sent to a bing as one of its replies.
     */
    public boolean isBingMessage() {
        return ChatType.Bing == mToType;
    }

    @Override
    public void setFileStatus(FileStatus status) {
        fileStatus = status;
    }
}
