package com.selnotro.atwork.modules.bing.listener.upload;

import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;

/**
 * The voice recording of a bing reply, uploaded under VOICE; the answer is the media id.
 */
public class VoiceUploadTask extends BingReplyUploadTask<VoiceMessage> {

    public VoiceUploadTask(VoiceMessage voiceMessage) {
        super(voiceMessage, UploadManager.UploadType.VOICE);
    }

    @Override
    protected void takeMediaIds(String response) {
        message.mediaId = response;
    }

    /**
     * No progress is shown for voice replies.
     */
    @Override
    public void onUploadProgress(double progress) {
    }
}
