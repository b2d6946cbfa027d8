package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;

/**
 * Sent GIF: as a sent image, but played in the bubble once its file is here.
 */
public class RightGifChatItemView extends RightImageChatItemView {

    public RightGifChatItemView(Context context) {
        super(context);
    }

    @Override
    protected void showImage() {
        GifViewHelper.showGif((ImageChatMessage) getMessage(), getContentView());
    }
}
