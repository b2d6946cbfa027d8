/*
 * Tracks the upload of one VoiceMessage for UploadManager under the VOICE upload type. Success
 * stores the reply as mediaId, refreshes the list, dispatches the message through
 * ChatMessageHandler and calls removeCallback. Progress reports are ignored. On failure the
 * message is marked failed and unsent and saved through ChatMessageService. The receipt update and
 * refresh follow only when the transfer had started.
 */
package com.selnotro.atwork.modules.chat.upload;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.modules.chat.dispatch.ChatMessageHandler;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.utils.ToastUtils;

public class VoiceMessageUploadCallback implements UploadManager.UploadCallback {

    private ChatSession chatSession;
    private VoiceMessage voiceMessage;


    public VoiceMessageUploadCallback(ChatSession chatSession, VoiceMessage voiceMessage){
        this.chatSession = chatSession;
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
    public void onUploadSuccess(String resp) {

        voiceMessage.fileStatus = FileStatus.SENDED;
        // Set before dispatch so the message handed to ChatMessageHandler already carries the
        // server's media id.
        voiceMessage.mediaId = resp;
        ChatHelper.refreshMessageList();

        ChatMessageHandler.dispatch(chatSession, voiceMessage);

        //执行完, 移除callback即可
        UploadManager.removeCallback(this);
    }

    /**
     * Empty, so progress on the message is never updated during a voice upload.
     */
    @Override
    public void onUploadProgress(double progress) {

    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {
        // Code -99 skips the toast and cancelUpload; any other code shows upload_file_error and
        // cancels the task keyed by deliveryId.
        if (code != -99) {
            ToastUtils.showToast(R.string.upload_file_error);

            //取消任务
            UploadManager.cancelUpload(getMsgId());
        }

        // Set for every code, so a -99 result is saved with the same SEND_FAIL and Not_Send state
        // as a failure.
        voiceMessage.fileStatus = FileStatus.SEND_FAIL;
        voiceMessage.chatStatus = MessageStatus.Not_Send;

        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, voiceMessage);

        if (hasStartTransfer) {

            ChatDataStore.getInstance().updateReceiptStatus(voiceMessage.deliveryId);

            //通知大对象  刷新该界面
            ChatHelper.refreshMessageList();
        }
    }
}
