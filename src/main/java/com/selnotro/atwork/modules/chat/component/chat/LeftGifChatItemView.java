package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.View;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;

/**
 * Incoming GIF: as an incoming image, but played in the bubble once its file is here (else its
 * thumbnail); a tap opens the viewer.
 */
public class LeftGifChatItemView extends LeftImageChatItemView {

    public LeftGifChatItemView(Context context) {
        super(context);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        getContentView().setOnClickListener(LeftGifChatItemClickListener.create(this));
        getContentView().setOnLongClickListener(LeftGifChatItemLongClickListener.create(this));
    }

    void onGifClick(View view) {
        onImageClick(view);
    }

    boolean onGifLongClick(View view) {
        return onImageLongClick(view);
    }

    @Override
    protected void showImage() {
        GifViewHelper.showGif((ImageChatMessage) getMessage(), getContentView());
    }
}
