/*
 * Tracks the upload of one micro video message for UploadManager. On success it stores the
 * server's media id. If the file saved under the delivery id exists, a background AsyncTask copies
 * the video under the new id. The message is dispatched at once, without waiting for that copy. On
 * failure the message is marked failed and unsent, saved through ChatMessageService, and the
 * callback removed; a refresh and receipt update follow only if the transfer had started.
 */
package com.selnotro.atwork.modules.chat.upload;

import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.modules.chat.dispatch.ChatMessageHandler;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class MicroVideoUploadCallback implements UploadManager.UploadCallback {

    private ChatSession chatSession;
    private ChatPostMessage microVideoMessage;


    public MicroVideoUploadCallback(ChatSession chatSession, ChatPostMessage microVideoMessage){
        this.chatSession = chatSession;
        this.microVideoMessage = microVideoMessage;
    }


    @Override
    public String getMsgId() {
        return microVideoMessage.deliveryId;
    }

    @Override
    public UploadManager.UploadType getUploadType() {
        return UploadManager.UploadType.MICRO_VIDEO;
    }

    @Override
    public void onUploadSuccess(String resp) {

        microVideoMessage.fileStatus = FileStatus.SENDED;
        // mediaId has to be set before the AsyncTask starts, because the copy reads it as the
        // target name.
        microVideoMessage.mediaId = resp;

        // Looks for <videoDir>/<deliveryId>.mp4, e.g. deliveryId "d1" checks for d1.mp4. If that
        // file is absent, no copy is made and the upload still counts as a success.
        if (new File(FilePaths.getInstance().getVideoDir(AtworkApplication.appContext), microVideoMessage.deliveryId + ".mp4").exists()) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    MobileDispatcher.IxnodorThreadStart();
                    // The copy goes from the deliveryId path to the mediaId path, so the video is
                    // then stored under both names.
                    try {

                        //本地文件按 mediaId 复制一份
                        FileUtils.copyFile(ChatFileUtils.getMediaVideoFilePath(AtworkApplication.appContext, microVideoMessage.deliveryId),
                                ChatFileUtils.getMediaVideoFilePath(AtworkApplication.appContext, microVideoMessage.mediaId));


                    } catch (IOException e) {
                        // An IOException is only printed. The message keeps its SENDED status and
                        // is dispatched regardless.
                        e.printStackTrace();
                    }

                    // This sits after the catch, so it pairs with IxnodorThreadStart even when
                    // copyFile throws an IOException.
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return null;
                }
            }.execute();
        }


        ChatHelper.refreshMessageList();
        // Runs right after execute() and does not wait for the background copy to finish.
        ChatMessageHandler.dispatch(chatSession, microVideoMessage);

        //执行完, 移除callback即可
        UploadManager.removeCallback(this);
    }

    @Override
    public void onUploadProgress(double progress) {
        // The cast truncates toward zero, e.g. 42.9 becomes 42.
        microVideoMessage.progress = (int)progress;
        ChatHelper.refreshMessageList();
    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {

        if (code != -99) {
            ToastUtils.showToast(R.string.upload_file_error);

            //取消任务
            UploadManager.cancelUpload(getMsgId());

        }

        // SEND_FAIL is set for every code, -99 included; -99 only skips the toast and
        // cancelUpload.
        microVideoMessage.fileStatus = FileStatus.SEND_FAIL;
        microVideoMessage.chatStatus = MessageStatus.Not_Send;

        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, microVideoMessage);

        //移除Callback
        UploadManager.removeCallback(this);

        // The refresh and receipt update are skipped when no transfer began; the saved failed
        // state above still applies.
        if (hasStartTransfer) {
            //通知大对象  刷新该界面
            ChatHelper.refreshMessageList();

            ChatDataStore.getInstance().updateReceiptStatus(microVideoMessage.deliveryId);
        }
    }
}
