package com.selnotro.atwork.modules.bing.listener.upload;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Drives the file of a bing reply through its upload (keyed by the reply's
 * deliveryId under CHAT_FILE); once uploaded the reply goes out through BingManager.
 */
public class ChatFileUploadTask implements UploadManager.UploadCallback {

    private final FileChatMessage fileMessage;

    public ChatFileUploadTask(FileChatMessage fileMessage) {
        this.fileMessage = fileMessage;
    }

    @Override
    public String getMsgId() {
        return fileMessage.deliveryId;
    }

    @Override
    public UploadManager.UploadType getUploadType() {
        return UploadManager.UploadType.CHAT_FILE;
    }

    @Override
    public void onUploadSuccess(String response) {
        UploadManager.removeCallback(this);
        // the response is the media id; it is set before the reply is sent so the reply carries it
        fileMessage.mediaId = response;
        fileMessage.fileStatus = FileStatus.SENDED;
        BingBroadcastSender.sendRefreshReplyLightly();
        BingManager.getInstance().sendMessage(fileMessage);
    }

    @Override
    public void onUploadProgress(double progress) {
        fileMessage.progress = (int) progress;
        BingBroadcastSender.sendRefreshReplyLightly();
    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {
        UploadManager.removeCallback(this);
        if (UploadManager.CANCELLED_CODE != code) {
            ToastUtils.showToast(R.string.upload_file_error);
            UploadManager.cancelUpload(getMsgId());
        }
        fileMessage.fileStatus = FileStatus.SEND_FAIL;
        fileMessage.chatStatus = MessageStatus.Not_Send;
        ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext, fileMessage);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("ACTION_SEND_REPLY_FAILED"));
    }
}
