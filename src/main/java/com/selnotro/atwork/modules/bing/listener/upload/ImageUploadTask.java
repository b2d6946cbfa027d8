package com.selnotro.atwork.modules.bing.listener.upload;

import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.api.sdk.upload.model.MediaCompressResponseJson;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;

/**
 * The image of a bing reply, uploaded under CHAT_IMAGE.
 */
public class ImageUploadTask extends BingReplyUploadTask<ImageChatMessage> {

    public ImageUploadTask(ImageChatMessage imageMessage) {
        super(imageMessage, UploadManager.UploadType.CHAT_IMAGE);
    }

    /**
     * An image uploaded as TYPE_IMAGE answers with the ids of the full image and its thumbnail; a
     * full-size upload answers with the media id itself.
     */
    @Override
    protected void takeMediaIds(String response) {
        if (null != response && response.trim().startsWith("{")) {
            MediaCompressResponseJson compressResponse = JsonUtil.fromJson(response, MediaCompressResponseJson.class);
            message.fullMediaId = compressResponse.data.fullImage.mMediaId;
            message.mediaId = compressResponse.data.thumbnail.mMediaId;
        } else {
            message.mediaId = response;
        }
    }

    @Override
    public void onUploadProgress(double progress) {
        message.progress = (int) progress;
        BingBroadcastSender.sendRefreshReplyLightly();
    }
}
