/*
 * Result callback bound to one ImageChatMessage. The result object is cast to BingModel and passed
 * with that message to ImageViewerFragment.markBingAttachmentDownloaded.
 */
package com.selnotro.atwork.modules.image.actions;

import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.modules.bing.model.BingModel;

final class ModelResultCallback implements ResultCallback {

    private final ImageChatMessage imageChatMessage;

    private ModelResultCallback(ImageChatMessage imageChatMessage) {
        this.imageChatMessage = imageChatMessage;
    }

    public static ResultCallback create(ImageChatMessage imageChatMessage) {
        return new ModelResultCallback(imageChatMessage);
    }


    @Override
    public void onResult(Object modelObj) {
        // A result of any other type throws ClassCastException here; null passes the cast.
        ImageViewerFragment.markBingAttachmentDownloaded(this.imageChatMessage, (BingModel) modelObj);
    }
}
