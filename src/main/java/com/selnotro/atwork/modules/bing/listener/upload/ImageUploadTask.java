package com.selnotro.atwork.modules.bing.listener.upload;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.api.sdk.upload.model.MediaCompressResponseJson;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Drives the image of a bing reply through its upload (keyed by the reply's
 * deliveryId under CHAT_IMAGE); once uploaded the reply goes out through BingManager.
 */
public class ImageUploadTask implements UploadManager.UploadCallback {

    private final ImageChatMessage imageMessage;

    public ImageUploadTask(ImageChatMessage imageMessage) {
        this.imageMessage = imageMessage;
    }

    @Override
    public String getMsgId() {
        return imageMessage.deliveryId;
    }

    @Override
    public UploadManager.UploadType getUploadType() {
        return UploadManager.UploadType.CHAT_IMAGE;
    }

    @Override
    public void onUploadSuccess(String response) {
        UploadManager.removeCallback(this);
        // An image uploaded as TYPE_IMAGE answers with the ids of the full image and its
        // thumbnail; a full-size upload answers with the media id itself.
        if (null != response && response.trim().startsWith("{")) {
            MediaCompressResponseJson compressResponse = JsonUtil.fromJson(response, MediaCompressResponseJson.class);
            imageMessage.fullMediaId = compressResponse.data.fullImage.mMediaId;
            imageMessage.mediaId = compressResponse.data.thumbnail.mMediaId;
        } else {
            imageMessage.mediaId = response;
        }
        imageMessage.fileStatus = FileStatus.SENDED;
        BingBroadcastSender.sendRefreshReplyLightly();
        BingManager.getInstance().sendMessage(imageMessage);
    }

    @Override
    public void onUploadProgress(double progress) {
        imageMessage.progress = (int) progress;
        BingBroadcastSender.sendRefreshReplyLightly();
    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {
        UploadManager.removeCallback(this);
        if (UploadManager.CANCELLED_CODE != code) {
            ToastUtils.showToast(R.string.upload_file_error);
            UploadManager.cancelUpload(getMsgId());
        }
        imageMessage.fileStatus = FileStatus.SEND_FAIL;
        imageMessage.chatStatus = MessageStatus.Not_Send;
        ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext, imageMessage);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("ACTION_SEND_REPLY_FAILED"));
    }
}
