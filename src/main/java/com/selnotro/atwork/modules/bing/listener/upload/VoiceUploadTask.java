package com.selnotro.atwork.modules.bing.listener.upload;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Drives the voice recording of a bing reply through its upload (keyed by the reply's
 * deliveryId under VOICE); once uploaded the reply goes out through BingManager.
 */
public class VoiceUploadTask implements UploadManager.UploadCallback {

    private final VoiceMessage voiceMessage;

    public VoiceUploadTask(VoiceMessage voiceMessage) {
        this.voiceMessage = voiceMessage;
    }

    @Override
    public String getMsgId() {
        return voiceMessage.deliveryId;
    }

    @Override
    public UploadManager.UploadType getUploadType() {
        return UploadManager.UploadType.VOICE;
    }

    @Override
    public void onUploadSuccess(String response) {
        UploadManager.removeCallback(this);
        // the response is the media id; it is set before the reply is sent so the reply carries it
        voiceMessage.mediaId = response;
        voiceMessage.fileStatus = FileStatus.SENDED;
        BingBroadcastSender.sendRefreshReplyLightly();
        BingManager.getInstance().sendMessage(voiceMessage);
    }

    /**
     * No progress is shown for voice replies.
     */
    @Override
    public void onUploadProgress(double progress) {
    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {
        UploadManager.removeCallback(this);
        if (UploadManager.CANCELLED_CODE != code) {
            ToastUtils.showToast(R.string.upload_file_error);
            UploadManager.cancelUpload(getMsgId());
        }
        voiceMessage.fileStatus = FileStatus.SEND_FAIL;
        voiceMessage.chatStatus = MessageStatus.Not_Send;
        ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext, voiceMessage);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("ACTION_SEND_REPLY_FAILED"));
    }
}
