/*
 * Uploads the file of a bing reply as a CHAT_FILE upload, keeps the upload's answer string as the
 * message's media id, and on each progress report updates the message and asks the reply view to
 * refresh.
 */
package com.selnotro.atwork.modules.bing.listener.upload;

import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;

/**
 * The file of a bing reply, uploaded under CHAT_FILE; the answer is the media id.
 */
public class ChatFileUploadTask extends BingReplyUploadTask<FileChatMessage> {

    public ChatFileUploadTask(FileChatMessage fileMessage) {
        super(fileMessage, UploadManager.UploadType.CHAT_FILE);
    }

    @Override
    protected void takeMediaIds(String response) {
        message.mediaId = response;
    }

    @Override
    public void onUploadProgress(double progress) {
        // The double progress is truncated, not rounded: 42.9 is stored as 42.
        message.progress = (int) progress;
        BingBroadcastSender.sendRefreshReplyLightly();
    }
}
