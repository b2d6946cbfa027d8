/*
 * Tracks the upload of one FileChatMessage for UploadManager. Progress reports are copied onto the
 * message and the message list is refreshed. Success stores the returned media id and hands the
 * message to ChatMessageHandler for sending. Failure or cancel marks the message unsent. Both end
 * callbacks finish by calling UploadManager.removeCallback, and each instance is bound to the one
 * session and message given to its constructor.
 */
package com.selnotro.atwork.modules.chat.upload;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.chat.dispatch.ChatMessageHandler;
import com.selnotro.atwork.modules.chat.messaging.ChatFileHelper;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.utils.ToastUtils;

public class FileMessageUploadCallback implements UploadManager.UploadCallback {

    private ChatSession chatSession;
    private FileChatMessage fileMessage;


    public FileMessageUploadCallback(ChatSession chatSession, FileChatMessage fileMessage){
        this.chatSession = chatSession;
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
    public void onUploadSuccess(String resp) {
        // mediaId is set before dispatch, so the message handed to ChatMessageHandler already
        // carries the id the server returned for the file.
        fileMessage.mediaId = resp;
        fileMessage.fileStatus = FileStatus.SENDED;
        ChatHelper.refreshMessageList();

        ChatMessageHandler.dispatch(chatSession, fileMessage);

        ChatFileHelper.updateFileMessage(fileMessage);

        //执行完, 移除callback即可
        UploadManager.removeCallback(this);

    }

    @Override
    public void onUploadProgress(double progress) {
        // The cast truncates toward zero, e.g. 42.9 becomes 42.
        fileMessage.progress = (int)progress;
        ChatHelper.refreshMessageList();
    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {

        // Any code other than -99 counts as a failure: a toast, SEND_FAIL and cancelUpload. Code
        // -99 only sets SEND_CANCEL, with no toast or cancel.
        if (code != -99) {
            ToastUtils.showToast(R.string.upload_file_error);

            //标记 收发状态
            fileMessage.fileStatus = FileStatus.SEND_FAIL;

            //取消任务
            UploadManager.cancelUpload(getMsgId());

        } else {
            fileMessage.fileStatus = FileStatus.SEND_CANCEL;
        }

        // On either path chatStatus drops to Not_Send. The receipt status is updated last, after
        // the callback has been removed.
        fileMessage.chatStatus = MessageStatus.Not_Send;

        //通知大对象  刷新该界面
        ChatHelper.refreshMessageList();

        //移除Callback
        UploadManager.removeCallback(this);


        ChatDataStore.getInstance().updateReceiptStatus(fileMessage.deliveryId);

    }
}
