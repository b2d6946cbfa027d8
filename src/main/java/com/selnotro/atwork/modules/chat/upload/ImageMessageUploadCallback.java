/*
 * Tracks the upload of one ImageChatMessage for UploadManager and stores the server's reply on the
 * message before passing it to ChatMessageHandler for sending. When the image needs compressing,
 * the reply is JSON that carries separate thumbnail and full-image ids; otherwise the reply is the
 * media id itself. On failure the message is marked failed and unsent and saved through
 * ChatMessageService. The list refresh and receipt update run only if the transfer had started.
 */
package com.selnotro.atwork.modules.chat.upload;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.api.sdk.upload.model.MediaCompressResponseJson;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.modules.chat.dispatch.ChatMessageHandler;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.utils.ToastUtils;

public class ImageMessageUploadCallback implements UploadManager.UploadCallback {

    private ChatSession chatSession;
    private ImageChatMessage imageMessage;


    public ImageMessageUploadCallback(ChatSession chatSession, ImageChatMessage imageMessage){
        this.chatSession = chatSession;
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
    public void onUploadSuccess(String resp) {

        imageMessage.fileStatus = FileStatus.SENDED;
        // With compression, resp is parsed as MediaCompressResponseJson. The thumbnail id goes to
        // mediaId and the full image id to fullMediaId, so mediaId refers to different media in
        // the two branches.
        if (imageMessage.needsCompress()) {
            final MediaCompressResponseJson mediaCompressResponseJson = JsonUtil.fromJson(resp, MediaCompressResponseJson.class);
            imageMessage.fullMediaId = mediaCompressResponseJson.data.fullImage.mMediaId;
            imageMessage.mediaId = mediaCompressResponseJson.data.thumbnail.mMediaId;
        } else {
            imageMessage.mediaId = resp;
        }

        ChatHelper.refreshMessageList();
        ChatMessageHandler.dispatch(chatSession, imageMessage);

        //执行完, 移除callback即可
        UploadManager.removeCallback(this);
    }

    @Override
    public void onUploadProgress(double progress) {
        // The cast truncates toward zero, e.g. 99.6 shows as 99.
        imageMessage.progress = (int)progress;
        ChatHelper.refreshMessageList();
    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {

        // Code -99 only skips the toast and cancelUpload; the status set below is SEND_FAIL for
        // every code, -99 included.
        if (code != -99) {
            ToastUtils.showToast(R.string.upload_file_error);

            //取消任务
            UploadManager.cancelUpload(getMsgId());
        }

        imageMessage.fileStatus = FileStatus.SEND_FAIL;
        imageMessage.chatStatus = MessageStatus.Not_Send;

        // The failed state is written through insertMessage before the callback is removed,
        // whether or not the transfer began.
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, imageMessage);

        //移除Callback
        UploadManager.removeCallback(this);

        // If no transfer started, neither the refresh nor the receipt update is made here.
        if (hasStartTransfer) {

            //通知大对象  刷新该界面
            ChatHelper.refreshMessageList();

            ChatDataStore.getInstance().updateReceiptStatus(imageMessage.deliveryId);
        }
    }
}
