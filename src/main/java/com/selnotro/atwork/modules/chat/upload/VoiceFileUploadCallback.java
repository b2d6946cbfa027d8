/*
 * Handles the results of a voice-file upload. On success the server's reply is stored, the list is
 * refreshed, the message is dispatched through ChatMessageHandler and removeCallback is called.
 * Progress reports are ignored. On failure the message is marked failed and unsent and saved
 * through ChatMessageService, and the receipt update and refresh run only when the transfer had
 * started.
 */
package com.selnotro.atwork.modules.chat.upload;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.chat.dispatch.ChatMessageHandler;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Drives one MultipartChatMessage through its upload. It shares the VOICE upload type with
 * VoiceMessageUploadCallback.
 */
public class VoiceFileUploadCallback implements UploadManager.UploadCallback {

    private ChatSession chatSession;
    private MultipartChatMessage voiceFileMessage;


    public VoiceFileUploadCallback(ChatSession chatSession, MultipartChatMessage voiceFileMessage){
        this.chatSession = chatSession;
        this.voiceFileMessage = voiceFileMessage;
    }


    @Override
    public String getMsgId() {
        return voiceFileMessage.deliveryId;
    }

    @Override
    public UploadManager.UploadType getUploadType() {
        return UploadManager.UploadType.VOICE;
    }

    @Override
    public void onUploadSuccess(String resp) {

        voiceFileMessage.fileStatus = FileStatus.SENDED;
        // The reply goes into mFileId, not mediaId as in the other upload callbacks, and it is set
        // before dispatch so the sent message carries it.
        voiceFileMessage.mFileId = resp;
        ChatHelper.refreshMessageList();

        ChatMessageHandler.dispatch(chatSession, voiceFileMessage);

        //执行完, 移除callback即可
        UploadManager.removeCallback(this);
    }

    /**
     * Left empty, so this callback never updates the message's progress.
     */
    @Override
    public void onUploadProgress(double progress) {
    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {
        // Failures other than -99 show the network_error string rather than upload_file_error, and
        // they cancel the task keyed by deliveryId.
        if (code != -99) {
            ToastUtils.showToast(R.string.network_error);

            //取消任务
            UploadManager.cancelUpload(getMsgId());
        }

        // Set for every code, -99 included, so a cancelled upload is stored the same way as a
        // failed one.
        voiceFileMessage.fileStatus = FileStatus.SEND_FAIL;
        voiceFileMessage.chatStatus = MessageStatus.Not_Send;

        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, voiceFileMessage);

        // Here the receipt update runs before the refresh; both are skipped if no transfer
        // started.
        if (hasStartTransfer) {

            ChatDataStore.getInstance().updateReceiptStatus(voiceFileMessage.deliveryId);

            //通知大对象  刷新该界面
            ChatHelper.refreshMessageList();
        }
    }

}
