package com.selnotro.atwork.modules.bing.task.listener;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.bing2.BingMessage;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.helper.BingManager;

/**
 * Waits for the voice recording of a new voice bing to be uploaded (keyed by the upload's id under
 * VOICE), then posts the bing with the uploaded media id. A failed upload reaches the callback as
 * an error; a cancelled one (code -99) too.
 */
public class BingVoiceUploadListener implements UploadManager.UploadCallback {

    private final String msgId;

    private final BingMessage message;

    private final RequestCallback callback;

    public BingVoiceUploadListener(String msgId, BingMessage message, RequestCallback callback) {
        this.msgId = msgId;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public String getMsgId() {
        return msgId;
    }

    @Override
    public UploadManager.UploadType getUploadType() {
        return UploadManager.UploadType.VOICE;
    }

    @Override
    public void onUploadSuccess(String response) {
        UploadManager.removeCallback(this);
        message.body.setMediaId(response);
        BingManager.getInstance().sendCommand(AtworkApplication.appContext, message, callback);
    }

    @Override
    public void onUploadFinished(int code, String msg, boolean hasStartTransfer) {
        UploadManager.removeCallback(this);
        callback.onError(code, msg);
    }

    /**
     * No progress is shown for the recording.
     */
    @Override
    public void onUploadProgress(double progress) {
    }
}
