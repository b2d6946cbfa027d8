package com.selnotro.atwork.modules.bing.listener.upload;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatusSettable;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Drives the media of a bing reply through its upload (keyed by the reply's deliveryId under the
 * given type); once uploaded the reply goes out through BingManager, a failed upload leaves it
 * unsent.
 */
abstract class BingReplyUploadTask<M extends PostMessage & FileStatusSettable> implements UploadManager.UploadCallback {

    protected final M message;
    private final UploadManager.UploadType uploadType;

    BingReplyUploadTask(M message, UploadManager.UploadType uploadType) {
        this.message = message;
        this.uploadType = uploadType;
    }

    /**
     * Takes the server's answer (the media ids) into the reply; it is done before the reply is
     * sent so the reply carries them.
     */
    protected abstract void takeMediaIds(String response);

    @Override
    public String getMsgId() {
        return message.deliveryId;
    }

    @Override
    public UploadManager.UploadType getUploadType() {
        return uploadType;
    }

    @Override
    public void onUploadSuccess(String response) {
        UploadManager.removeCallback(this);
        takeMediaIds(response);
        message.setFileStatus(FileStatus.SENDED);
        BingBroadcastSender.sendRefreshReplyLightly();
        BingManager.getInstance().sendMessage(message);
    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {
        UploadManager.removeCallback(this);
        if (UploadManager.CANCELLED_CODE != code) {
            ToastUtils.showToast(R.string.upload_file_error);
            UploadManager.cancelUpload(getMsgId());
        }
        message.setFileStatus(FileStatus.SEND_FAIL);
        message.chatStatus = MessageStatus.Not_Send;
        ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext, message);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("ACTION_SEND_REPLY_FAILED"));
    }
}
